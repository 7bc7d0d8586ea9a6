package selnofen.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A classmate's profile (userProfileNew) and the older numbered-slot screen (userProfile). */
@RunWith(RobolectricTestRunner.class)
public class ClassmateProfileTest {
    private static final String PAGES = "college/calicut/nitc/2018/pageByUser/";
    private static final int[] SLOTS = {R.id.relativeImageOne, R.id.relativeImageTwo, R.id.relativeImageThree, R.id.relativeImageFour};
    private String ravi;
    private String asha;

    @Before
    public void setUp() {
        AppRun.reset();
        ravi = AppRun.member("ravi@nitc.ac.in", "Ravi", "ECE").getUid();
        asha = AppRun.member("asha@nitc.ac.in", "Asha", "CSE").getUid();
    }

    private static String page(String to, String from, String id, int type) throws Exception {
        Map<String, Object> side = new HashMap<>();
        side.put("type", type);
        side.put("url1", AppRun.image(40, 30).toString());
        if (type == 2) side.put("url2", AppRun.image(30, 30).toString());
        Map<String, Object> page = new HashMap<>();
        page.put("original", side);
        page.put("thumbnail", side);
        AppRun.write(PAGES + to + "/" + from + "/" + id, page);
        return PAGES + to + "/" + from + "/" + id;
    }

    /** Taps the row naming Ravi in the main screen's list and starts the profile it asks for. */
    private static ActivityController<userProfileNew> tapRavi(int listId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        ListView list = main.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if ("Ravi".equals(item instanceof requiredDetails ? ((requiredDetails) item).getName() : item)) list.performItemClick(null, i, i);
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(userProfileNew.class.getName(), intent.getComponent().getClassName());
        ActivityController<userProfileNew> controller = Robolectric.buildActivity(userProfileNew.class, intent).setup();
        AppRun.idle();
        return controller;
    }

    private static String shown(Activity screen) {
        StringBuilder s = new StringBuilder();
        for (int id : SLOTS) s.append(screen.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        return s.toString();
    }

    private static View pageIn(Activity screen, int slot) {
        ViewGroup group = screen.findViewById(slot);
        return group.getChildCount() > 2 ? group.getChildAt(2) : null;
    }

    private static Object asked(View view) {
        return ReflectionHelpers.getField(view.getTag(), "model");
    }

    /** What Glide loaded into the view, once its request completes. */
    private static Object loaded(final View view) throws Exception {
        AppRun.waitFor(() -> ((Request) view.getTag()).isComplete());
        return asked(view);
    }

    private static String url(String page, int n) {
        return (String) AppRun.read(page + "/thumbnail/url" + n);
    }

    /** A finger's tap on the middle of the view, dispatched from the window as a touch would be. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppRun.idle();
    }

    @Test
    public void classmateProfileFromTheMainScreen() throws Exception {
        String first = page(ravi, asha, "p1", 1);
        String second = page(ravi, asha, "p2", 2);
        page(asha, ravi, "r1", 1);
        ActivityController<userProfileNew> controller = tapRavi(R.id.usersList);
        userProfileNew screen = controller.get();

        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals("ECE", ((TextView) screen.findViewById(R.id.course)).getText().toString());
        assertEquals(R.drawable.success, loaded(screen.findViewById(R.id.uploaded)));
        assertEquals("VVV-", shown(screen));
        assertEquals(url(first, 1), loaded(pageIn(screen, R.id.relativeImageOne).findViewById(R.id.oneImageView)));
        assertEquals(url(second, 1), loaded(pageIn(screen, R.id.relativeImageTwo).findViewById(R.id.imageTwoOne)));
        assertEquals(url(second, 2), loaded(pageIn(screen, R.id.relativeImageTwo).findViewById(R.id.imageTwoTwo)));
        assertNull(pageIn(screen, R.id.relativeImageThree));

        screen.findViewById(R.id.three).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(one.class.getName(), add.getComponent().getClassName());
        assertEquals(3, add.getIntExtra("number", 0));

        pageIn(screen, R.id.relativeImageOne).performClick();
        Dialog enlarged = ShadowDialog.getLatestDialog();
        assertTrue(enlarged.isShowing());
        assertEquals(url(first, 1), loaded(enlarged.findViewById(R.id.oneImageView)));
        enlarged.dismiss();

        touch(screen.findViewById(R.id.relativeOne));
        Dialog pageDialog = ShadowDialog.getLatestDialog();
        assertTrue(pageDialog.isShowing());
        assertEquals(url(first, 1), loaded(pageDialog.findViewById(R.id.oneImageView)));
        View delete = pageDialog.findViewById(R.id.deleteOne);
        ((ViewGroup) delete.getParent()).getChildAt(1).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(one.class.getName(), edit.getComponent().getClassName());
        assertEquals(url(first, 1), edit.getStringExtra("url1"));

        delete.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppRun.read(first));
        assertNotNull(AppRun.read(second));
        assertFalse(pageDialog.isShowing());
        userProfileNew rebuilt = controller.get();
        assertTrue(rebuilt != screen && screen.isDestroyed());
        assertEquals("VV--", shown(rebuilt));
        assertNull(pageIn(rebuilt, R.id.relativeImageTwo));
        pageIn(rebuilt, R.id.relativeImageOne).findViewById(R.id.imageTwoTwo).performClick();
        enlarged = ShadowDialog.getLatestDialog();
        assertTrue(enlarged.isShowing());
        assertEquals(url(second, 1), loaded(enlarged.findViewById(R.id.imageTwoOne)));
        assertEquals(url(second, 2), loaded(enlarged.findViewById(R.id.imageTwoTwo)));

        rebuilt.onBackPressed();
        assertTrue(rebuilt.isFinishing());
        assertNull(shadowOf(rebuilt).getNextStartedActivity());
    }

    @Test
    public void slotsShowOneMoreThanThePagesUpToFour() throws Exception {
        userProfileNew screen = tapRavi(R.id.usersList).get();
        assertEquals(R.drawable.error, loaded(screen.findViewById(R.id.uploaded)));
        assertEquals("V---", shown(screen));
        String[] expected = {"VV--", "VVV-", "VVVV", "VVVV", "VVVV"};
        for (int i = 0; i < expected.length; i++) {
            page(ravi, asha, "p" + i, 1);
            assertEquals("after " + (i + 1) + " pages", expected[i], shown(screen));
        }
        assertNotNull(pageIn(screen, R.id.relativeImageFour).findViewById(R.id.oneImageView));
    }

    @Test
    public void deleteAsksFirstAndOnlyYesRemovesThePage() throws Exception {
        String only = page(ravi, asha, "p1", 2);
        ActivityController<userProfileNew> controller = tapRavi(R.id.usersList);
        userProfileNew screen = controller.get();
        screen.findViewById(R.id.relativeOne).performClick();
        Dialog pageDialog = ShadowDialog.getLatestDialog();
        pageDialog.findViewById(R.id.deleteTwo).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(question.isShowing());
        assertTrue(pageDialog.isShowing());
        assertNotNull(AppRun.read(only));
        assertSame(screen, controller.get());
        assertEquals("VV--", shown(screen));

        pageDialog.findViewById(R.id.deleteTwo).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(AppRun.read(only));
        assertEquals("V---", shown(controller.get()));
        assertNull(pageIn(controller.get(), R.id.relativeImageOne));
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.relativeOne).getVisibility());

        View stale = screen.findViewById(R.id.uploaded);
        page(asha, ravi, "r1", 1);
        assertEquals(R.drawable.success, loaded(controller.get().findViewById(R.id.uploaded)));
        assertEquals(R.drawable.error, asked(stale));
    }

    @Test
    public void backAfterANotificationReturnsToTheMainScreen() {
        Map<String, Object> noti = new HashMap<>();
        noti.put("name", "Ravi");
        noti.put("profileurl", "file:///nowhere/Ravi.jpg");
        AppRun.write("notification/calicut/nitc/2018/" + asha + "/" + ravi, noti);
        userProfileNew screen = tapRavi(R.id.notiList).get();
        assertEquals(1, MainActivity.fromnoti);
        screen.onBackPressed();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void olderProfileFillsNumberedSlotsAddsThroughTemplatesAndDeletes() throws Exception {
        String key1 = page(ravi, asha, "1", 1);
        String key3 = page(ravi, asha, "3", 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.idle();
        for (requiredDetails details : MainActivity.usersTemp) if (details.getUid().equals(ravi)) MainActivity.selectedUser = details;
        userProfile screen = Robolectric.buildActivity(userProfile.class).setup().get();
        AppRun.idle();

        assertEquals("Ravi", ((TextView) screen.findViewById(R.id.name)).getText().toString());
        assertEquals(url(key1, 1), loaded(pageIn(screen, R.id.relativeImageOne).findViewById(R.id.oneImageView)));
        assertNull(pageIn(screen, R.id.relativeImageTwo));
        assertEquals(url(key3, 2), loaded(pageIn(screen, R.id.relativeImageThree).findViewById(R.id.imageTwoTwo)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.relativeThree).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.relativeTwo).getVisibility());

        screen.findViewById(R.id.three).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.two).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(selectImage.class.getName(), add.getComponent().getClassName());
        assertEquals(2, add.getIntExtra("number", 0));

        final List<Object> seen = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(key1).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.add(snapshot.exists() ? ((Map<?, ?>) snapshot.getValue()).keySet().toString() : null);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppRun.idle();
        screen.findViewById(R.id.relativeOne).performClick();
        Dialog pageDialog = ShadowDialog.getLatestDialog();
        pageDialog.findViewById(R.id.deleteOne).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[[original, thumbnail], [original], null]", seen.toString());
        assertFalse(pageDialog.isShowing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.relativeOne).getVisibility());
        assertNull(pageIn(screen, R.id.relativeImageOne));
        assertNotNull(pageIn(screen, R.id.relativeImageThree));

        shadowOf(screen).clickMenuItem(R.id.menu_item_share);
        AppRun.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(singInNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
