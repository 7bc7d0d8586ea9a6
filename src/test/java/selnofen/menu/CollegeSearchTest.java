/*
 * Drives the profile activity's college list through its search field under Robolectric. It checks
 * which rows remain after each query, what tapping a row starts, and what a stray touch does to
 * focus and the keyboard. Filtering finishes after setText returns, so each query is followed by
 * AppRun.waitFor on the row count before anything is asserted.
 */
package selnofen.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The college search filters as you type, opens the image editor, and hides the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class CollegeSearchTest {
    /**
     * Reads items through the adapter, so it sees every filtered item and not only the rows laid
     * out on screen.
     */
    private static ArrayList<String> shown(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((college) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void typingFiltersTheCollegesAndARowOpensTheEditor() throws Exception {
        profile screen = Robolectric.buildActivity(profile.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        EditText field = (EditText) screen.findViewById(R.id.editText);
        assertEquals(1000, list.getCount());

        field.setText("42");
        AppRun.waitFor(() -> list.getCount() < 1000);
        ArrayList<String> names = shown(list);
        assertEquals(20, names.size());
        // The trailing space is part of each returned name, so the exact strings must keep it.
        assertTrue(names.contains("Number is 42 ") && names.contains("Number is 142 ") && names.contains("Number is 420 "));
        for (String name : names) assertTrue(name.contains("42"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(one.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        // A one-element array lets the anonymous listener record a result that the test reads
        // afterwards, since a captured local cannot be reassigned.
        final boolean[] focusLost = new boolean[1];
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The OR keeps the flag set once any callback reports lost focus, even if focus
                // comes back later.
                focusLost[0] |= !hasFocus;
            }
        });
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        long now = SystemClock.uptimeMillis();
        // A touch-down at 5000, 5000 lands away from the field, and the activity must clear the
        // field's focus and hide the soft keyboard.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5000, 5000, 0));
        assertTrue(focusLost[0]);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void filterIgnoresCaseLeavesNoneForNoMatchAndShowsAllWhenCleared() throws Exception {
        profile screen = Robolectric.buildActivity(profile.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        EditText field = (EditText) screen.findViewById(R.id.editText);

        field.setText("NUMBER IS 99");
        AppRun.waitFor(() -> list.getCount() < 1000);
        // Eleven rows can survive the upper-case query only if matching ignores case.
        assertEquals(11, list.getCount());
        field.setText("kannur");
        // A query with no match must empty the list, and clearing the field must bring back all
        // 1000 rows.
        AppRun.waitFor(() -> list.getCount() == 0);
        field.setText("");
        AppRun.waitFor(() -> list.getCount() == 1000);
    }
}
