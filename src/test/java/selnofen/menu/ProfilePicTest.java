/*
 * Drives the profilePic screen under Robolectric, with AppRun reset before each test. One test
 * follows a newly signed-in user from the launcher through picking and cropping both images,
 * filling the form and saving, then checks the records written under users/ and college/ and the
 * screen that follows. The other presses Done through each failing field check, two failed uploads
 * and a refused save, and checks after each that nothing was written and no screen started. The
 * helpers read views by id and turn a stored URL back into a local file.
 */
package selnofen.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Creating a profile in profilePic, its field checks, a failed upload and a refused save. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePicTest {
    @Before
    public void setUp() {
        // Runs before every test, so no test depends on state that another left in static fields
        // such as MainActivity.userDetails.
        AppRun.reset();
    }

    private static Intent next(Activity activity) {
        // Robolectric removes the intent it returns and gives null when nothing was started, so
        // assertNull(next(...)) proves that no screen was opened.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    private static String error(Activity screen, int id) {
        CharSequence error = ((TextInputLayout) screen.findViewById(id)).getError();
        // TextInputLayout gives null when no error is shown, so null here means the field passed
        // its check.
        return error == null ? null : error.toString();
    }

    private static ProgressBar bar(Activity screen, int id) {
        return (ProgressBar) screen.findViewById(id);
    }

    /** AppRun.cropWithoutIdle, giving the cropped file. */
    private static File cropWithoutIdle(Activity screen) {
        // The main looper is not run, so the upload that the crop starts is still pending: callers
        // can check the in-progress state, or delete the file so that the upload fails.
        Activity cropper = AppRun.cropWithoutIdle(screen);
        return new File(CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri().getPath());
    }

    private static File stored(String url) {
        // The stored URL is a file: URI, so its path is the uploaded copy on disk.
        return new File(Uri.parse(url).getPath());
    }

    @Test
    public void newUserCreatesAProfileAndReachesTheMainScreen() throws Exception {
        String uid = AppRun.signIn("nila@nitc.ac.in", "Nila Raj").getUid();
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        // MainActivity hands a signed-in user who has no saved details on to profilePic, and the
        // screen is built from that intent.
        profilePic screen = Robolectric.buildActivity(profilePic.class, next(start)).setup().get();
        AppRun.idle();
        // The name field starts filled with the signed-in account's display name.
        assertEquals("Nila Raj", text(screen, R.id.name));

        View photo = screen.findViewById(R.id.profileimage);
        assertTrue(photo.performClick());
        // peek leaves the chooser intent queued, so AppRun.pick can still answer it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).peekNextStartedActivity().getAction());
        AppRun.pick(screen, AppRun.image(800, 600));
        File cropped = cropWithoutIdle(screen);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size: the 800x600 pick comes back as a 500x500 crop.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), size);
        assertEquals(500, size.outWidth);
        assertEquals(500, size.outHeight);
        // Before the looper runs, the upload is still in progress: the bar shows and the photo is
        // not clickable, so a second pick cannot start.
        assertEquals(View.VISIBLE, bar(screen, R.id.profileProgressBar).getVisibility());
        assertFalse(photo.isClickable());
        AppRun.idle();
        assertEquals(View.GONE, bar(screen, R.id.profileProgressBar).getVisibility());
        assertTrue(photo.isClickable());
        File profileFile = stored(MainActivity.userDetails.profileurl);
        assertTrue(profileFile.getPath().endsWith("/null/null/null/" + uid + "/profile.jpg"));
        // Equal lengths show that the cropped bytes were stored unchanged.
        assertEquals(cropped.length(), profileFile.length());

        screen.findViewById(R.id.idcardimage).performClick();
        AppRun.pick(screen, AppRun.image(600, 400));
        AppRun.crop(screen);
        assertEquals(View.GONE, bar(screen, R.id.idCardProgressBar).getVisibility());
        // After AppRun.crop the upload has finished, which leaves the bar hidden at 100.
        assertEquals(100, bar(screen, R.id.idCardProgressBar).getProgress());
        File idCardFile = stored(MainActivity.userDetails.idCardUrl);
        assertTrue(idCardFile.getPath().endsWith("/null/null/" + uid + "/idCard.jpg"));
        assertTrue(idCardFile.length() > 0);

        // The name is already filled, so course and phone complete the form.
        type(screen, R.id.course, "CSE");
        type(screen, R.id.phonenumber, "9876543210");
        screen.findViewById(R.id.done).performClick();
        AppRun.idle();

        @SuppressWarnings("unchecked")
        Map<String, Object> saved = (Map<String, Object>) AppRun.read("users/" + uid);
        assertEquals("Nila Raj", saved.get("name"));
        assertEquals("CSE", saved.get("course"));
        assertEquals("9876543210", saved.get("phoneNumber"));
        assertEquals("nila@nitc.ac.in", saved.get("email"));
        assertEquals(MainActivity.userDetails.profileurl, saved.get("profileurl"));
        assertEquals(MainActivity.userDetails.idCardUrl, saved.get("idCardUrl"));
        assertEquals("calicut", saved.get("districtName"));
        assertEquals("nitc", saved.get("collegeName"));
        assertEquals(2018L, saved.get("batch"));
        assertTrue(saved.get("timeStamp") instanceof Long);
        // The same record is written a second time under the college/district/college/batch path.
        assertEquals(saved, AppRun.read("college/calicut/nitc/2018/users/" + uid));

        Intent main = next(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes profilePic from the back stack, so Back cannot return
        // to the form.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppRun.idle();
        // With details now saved, the launcher stays put, and its list holds one entry.
        assertNull(next(home));
        assertEquals("Nila Raj", MainActivity.userDetails.name);
        assertEquals(1, ((ListView) home.findViewById(R.id.usersList)).getCount());
    }

    @Test
    public void fieldChecksFailedUploadsAndARefusedSaveSaveNothing() throws Exception {
        String uid = AppRun.signIn("nila@nitc.ac.in", "Nila Raj").getUid();
        // Built without an intent, straight after sign-in, so no field or image is filled yet.
        profilePic screen = Robolectric.buildActivity(profilePic.class).setup().get();
        AppRun.idle();
        View done = screen.findViewById(R.id.done);

        // The checks fail one per round here: course, then name, then phone, then the profile
        // picture, then the id card.
        done.performClick();
        AppRun.idle();
        assertEquals("Course cannot be empty", error(screen, R.id.inputcourse));
        assertNull(AppRun.read("users/" + uid));
        assertNull(next(screen));

        type(screen, R.id.course, "CSE");
        // A name of only spaces counts as empty; the course error clears once that field is
        // filled.
        type(screen, R.id.name, "  ");
        done.performClick();
        AppRun.idle();
        assertNull(error(screen, R.id.inputcourse));
        assertEquals("This field Cannot be empty", error(screen, R.id.inputname));
        assertNull(AppRun.read("users/" + uid));
        assertNull(next(screen));

        type(screen, R.id.name, "Nila");
        // Nine digits are rejected; the ten digits typed later pass.
        type(screen, R.id.phonenumber, "987654321");
        done.performClick();
        AppRun.idle();
        assertNull(error(screen, R.id.inputname));
        assertEquals("Enter A valid Phone Number", error(screen, R.id.inputphone));
        assertNull(AppRun.read("users/" + uid));
        assertNull(next(screen));

        View photo = screen.findViewById(R.id.profileimage);
        photo.performClick();
        AppRun.pick(screen, AppRun.image(400, 400));
        // Deleting the cropped file before the looper runs makes its upload fail; the photo
        // becomes clickable again so the user can retry.
        assertTrue(cropWithoutIdle(screen).delete());
        AppRun.idle();
        assertEquals(View.GONE, bar(screen, R.id.profileProgressBar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profileError).getVisibility());
        assertEquals("Some Error Occured..Please Try Again", text(screen, R.id.profileError));
        assertTrue(photo.isClickable());

        View idCard = screen.findViewById(R.id.idcardimage);
        idCard.performClick();
        AppRun.pick(screen, AppRun.image(400, 300));
        assertTrue(cropWithoutIdle(screen).delete());
        AppRun.idle();
        assertEquals(View.GONE, bar(screen, R.id.idCardProgressBar).getVisibility());
        assertEquals("Some error occured..Please try again later", text(screen, R.id.idCardError));
        assertTrue(idCard.isClickable());

        type(screen, R.id.phonenumber, "9876543210");
        done.performClick();
        AppRun.idle();
        assertNull(error(screen, R.id.inputphone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profileError).getVisibility());
        // The failed upload stored no URL, so Done asks for the profile picture.
        assertEquals("Upload Profile Picture", text(screen, R.id.profileError));
        assertNull(AppRun.read("users/" + uid));
        assertNull(next(screen));

        photo.performClick();
        AppRun.pick(screen, AppRun.image(400, 400));
        AppRun.crop(screen);
        done.performClick();
        AppRun.idle();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.profileError).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.idCardError).getVisibility());
        assertEquals("Upload Id Card", text(screen, R.id.idCardError));
        assertNull(AppRun.read("users/" + uid));
        assertNull(next(screen));

        idCard.performClick();
        AppRun.pick(screen, AppRun.image(400, 300));
        AppRun.crop(screen);
        // The images and the fields are all valid now, so the database refusing the write is the
        // only failure, shown as a toast.
        AppRun.refuseUpdates();
        done.performClick();
        AppRun.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.idCardError).getVisibility());
        assertEquals("Some Error Occured..Please Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.read("users/" + uid));
        assertNull(next(screen));
    }
}
