/*
 * Stores three members and one notification, starts MainActivity, and checks both lists and what
 * tapping them leaves in MainActivity's static fields. Rows are inflated straight from the
 * adapter, so the text checks do not depend on layout. Reading the next started intent also
 * consumes it, so each check sees only the intent from its own tap.
 */
package selnofen.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The main screen lists the batch and the notifications, and opens profiles from both. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * AppRun state is reset before each test, so no member or record from an earlier test shows up
     * in the lists.
     */
    @Before
    public void setUp() {
        AppRun.reset();
    }

    private static String text(ListView list, int position, int id) {
        // Passing null as the recycled view makes the adapter inflate a fresh row for any
        // position.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void listsClassmatesAndNotificationsAndOpensTheirProfiles() {
        FirebaseUser ravi = AppRun.member("ravi@nitc.ac.in", "Ravi", "ECE");
        AppRun.member("meera@nitc.ac.in", "Meera", "ME");
        FirebaseUser asha = AppRun.member("asha@nitc.ac.in", "Asha", "CSE");
        Map<String, Object> noti = new HashMap<>();
        noti.put("name", "Ravi");
        noti.put("profileurl", "file:///nowhere/Ravi.jpg");
        // The notification is keyed by recipient then sender: it sits under Asha's uid and names
        // Ravi as its source.
        AppRun.write("notification/calicut/nitc/2018/" + asha.getUid() + "/" + ravi.getUid(), noti);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        ListView users = (ListView) home.findViewById(R.id.usersList);
        // Three rows means every stored member is listed, Asha among them.
        assertEquals(3, users.getCount());
        int raviRow = -1;
        for (int i = 0; i < users.getCount(); i++) {
            // Row order follows MainActivity.usersTemp, so Ravi's row is found by its text rather
            // than assumed.
            assertEquals(MainActivity.usersTemp.get(i).getName(), text(users, i, android.R.id.text1));
            if (text(users, i, android.R.id.text1).equals("Ravi")) raviRow = i;
        }
        assertEquals("ECE", text(users, raviRow, android.R.id.text2));

        // multi is set first to prove that a plain row tap resets it to false.
        MainActivity.multi = true;
        tap(users, raviRow);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(userProfileNew.class.getName(), opened.getComponent().getClassName());
        assertEquals(ravi.getUid(), MainActivity.selectedUser.getUid());
        assertEquals(false, MainActivity.multi);
        assertEquals(0, MainActivity.fromnoti);

        ListView notifications = (ListView) home.findViewById(R.id.notiList);
        assertEquals(1, notifications.getCount());
        assertEquals("Ravi", text(notifications, 0, android.R.id.text1));
        // Clearing selectedUser shows that the notification tap sets it again, and fromnoti
        // changing from 0 to 1 marks where the tap came from.
        MainActivity.selectedUser = null;
        tap(notifications, 0);
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(userProfileNew.class.getName(), opened.getComponent().getClassName());
        assertEquals(ravi.getUid(), MainActivity.selectedUser.getUid());
        assertEquals(1, MainActivity.fromnoti);

        home.findViewById(R.id.multiSelect).performClick();
        assertEquals(multiSelectList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
