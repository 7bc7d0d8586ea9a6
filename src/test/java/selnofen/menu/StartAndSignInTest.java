package selnofen.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's routing, signing in with Google, and signing out from a menu. */
@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {
    @Before
    public void setUp() {
        AppRun.reset();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesByWhoIsSignedInAndWhetherDetailsExist() {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no one signed in, the launcher opens singInNew and finishes itself.
        assertEquals(singInNew.class.getName(), next(start).getComponent().getClassName());
        assertTrue(start.isFinishing());

        AppRun.signIn("new@nitc.ac.in", "New Person");
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        // A signed-in account with no saved details is sent to profilePic.
        assertEquals(profilePic.class.getName(), next(start).getComponent().getClassName());

        AppRun.member("asha@nitc.ac.in", "Asha", "CSE");
        start = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        // A member whose details are stored stays on MainActivity, which loads their details and
        // lists one user.
        assertNull(next(start));
        assertEquals("Asha", MainActivity.userDetails.name);
        assertEquals(1, ((ListView) start.findViewById(R.id.usersList)).getCount());
    }

    @Test
    public void signInWithTheChosenAccountOpensTheMainScreen() {
        AppRun.member("asha@nitc.ac.in", "Asha", "CSE");
        // Signing out keeps the member's stored details, so signing in again reaches the main
        // screen rather than the profile form.
        FirebaseAuth.getInstance().signOut();
        singInNew screen = Robolectric.buildActivity(singInNew.class).setup().get();
        screen.findViewById(R.id.signInButton).performClick();
        Intent chooser = next(screen);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, chooser.getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, AppRun.chosenAccount("asha@nitc.ac.in", "Asha"));
        AppRun.idle();

        assertEquals("asha@nitc.ac.in", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        Intent main = next(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppRun.idle();
        assertNull(next(home));
        assertEquals("Asha", MainActivity.userDetails.name);
    }

    @Test
    public void cancelledSignInStaysAndSaysSo() {
        singInNew screen = Robolectric.buildActivity(singInNew.class).setup().get();
        screen.findViewById(R.id.signInButton).performClick();
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_CANCELED, null);
        AppRun.idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next(screen));
        assertTrue(((TextView) screen.findViewById(R.id.signInError)).getText().toString().contains("cancelled"));
    }

    @Test
    public void signOutFromTheMenusOpensSignIn() {
        AppRun.member("asha@nitc.ac.in", "Asha", "CSE");
        selectImage templates = Robolectric.buildActivity(selectImage.class).setup().get();
        // In these screens the share item signs the user out; the looper run delivers the sign-out
        // result.
        shadowOf(templates).clickMenuItem(R.id.menu_item_share);
        AppRun.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(singInNew.class.getName(), next(templates).getComponent().getClassName());

        AppRun.member("asha@nitc.ac.in", "Asha", "CSE");
        // userProfileNew is built with the user's district, college and batch and a selected
        // classmate already set in the shared static fields.
        MainActivity.userDetails.districtName = "calicut";
        MainActivity.userDetails.collegeName = "nitc";
        MainActivity.userDetails.batch = 2018L;
        MainActivity.selectedUser = new requiredDetails("Ravi", "file:///nowhere/ravi.jpg", "ECE", "ravi-uid");
        userProfileNew classmate = Robolectric.buildActivity(userProfileNew.class).setup().get();
        AppRun.idle();
        shadowOf(classmate).clickMenuItem(R.id.menu_item_share);
        AppRun.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(singInNew.class.getName(), next(classmate).getComponent().getClassName());
    }
}
