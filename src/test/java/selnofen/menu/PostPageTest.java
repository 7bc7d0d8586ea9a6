/*
 * Exercises posting a page end to end under Robolectric: stored members, the recipient chosen on
 * MainActivity, the template and image screens, the picker and cropper, and the records and files
 * left behind. The helpers share the signed-in uid held in me. classmates() sets it, and page()
 * and assertNotified() read it, so classmates() must run before those checks. next() pops each
 * started intent, so helpers such as choose() drain the intents they cause and later assertions
 * see only the screen under test. Stored image sizes are read back from their file URLs to check
 * cropping and thumbnails.
 */
package selnofen.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Choosing recipients and a template, and posting a one- or two-image page. */
@RunWith(RobolectricTestRunner.class)
public class PostPageTest {
    /**
     * Pages sit under the recipient's uid and then the sender's, and page() appends both.
     */
    private static final String PAGES = "college/calicut/nitc/2018/pageByUser/";
    /**
     * Notifications use the same recipient-then-sender nesting.
     */
    private static final String NOTES = "notification/calicut/nitc/2018/";

    private String me;

    @Before
    public void setUp() {
        AppRun.reset();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void tap(ListView list, int position) {
        // getChildAt takes a laid-out child index, so it matches the position only while the list
        // is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Stores the classmates, then Asha, who stays signed in; returns the classmates' uids. */
    private List<String> classmates(String... names) {
        List<String> uids = new ArrayList<>();
        for (String name : names) uids.add(AppRun.member(name.toLowerCase() + "@nitc.ac.in", name, "ECE").getUid());
        // Asha is stored after the classmates, and her uid is kept in me for page() and
        // assertNotified().
        me = AppRun.member("asha@nitc.ac.in", "Asha", "CSE").getUid();
        return uids;
    }

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        return home;
    }

    private static int row(String uid) {
        // The index is the position in MainActivity.usersTemp, which matches the list's row order.
        // A missing uid fails the test at once.
        for (int i = 0; i < MainActivity.usersTemp.size(); i++) if (MainActivity.usersTemp.get(i).getUid().equals(uid)) return i;
        throw new AssertionError("no row for " + uid);
    }

    private static void choose(String uid) {
        MainActivity home = home();
        // Tapping the row selects the recipient that the one and two screens built afterwards post
        // to.
        tap((ListView) home.findViewById(R.id.usersList), row(uid));
        // The profile intent is drained here so that the image screen's own intents come first.
        next(home);
    }

    /** Taps the slot, answers the chooser with the image, runs the cropper; returns the cropped file. */
    private static Uri upload(Activity screen, int slot, Uri image) {
        screen.findViewById(slot).performClick();
        // peek leaves the chooser intent queued for AppRun.pick to answer.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).peekNextStartedActivity().getAction());
        AppRun.pick(screen, image);
        Activity cropper = AppRun.crop(screen);
        // The cropper's result intent carries the URI of the cropped file, which is read back
        // through CropImage.
        return CropImage.getActivityResult(shadowOf(cropper).getResultIntent()).getUri();
    }

    private static int[] size(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so the size is read without loading pixels. On a decode
        // error BitmapFactory sets the width to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(url).getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> page(String recipient) {
        Map<String, Object> pages = (Map<String, Object>) AppRun.read(PAGES + recipient + "/" + me);
        // Exactly one page from me must exist under the recipient. Its single value maps part
        // names such as original and thumbnail to their fields.
        assertEquals(1, pages.size());
        return (Map<String, Map<String, Object>>) pages.values().iterator().next();
    }

    private void assertNotified(String recipient) {
        // Map.of equality means the notification holds the sender's name and picture URL and
        // nothing else.
        assertEquals(Map.of("name", "Asha", "profileurl", "file:///nowhere/Asha.jpg"), AppRun.read(NOTES + recipient + "/" + me));
    }

    private static void assertBackHome(Activity screen) {
        Intent back = next(screen);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The return intent must carry FLAG_ACTIVITY_CLEAR_TOP, tested as a bit in the flags.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void templatesOpenTheOneAndTwoImageScreens() {
        selectImage templates = Robolectric.buildActivity(selectImage.class).setup().get();
        templates.findViewById(R.id.oneImageTemplate).performClick();
        assertEquals(one.class.getName(), next(templates).getComponent().getClassName());
        templates.findViewById(R.id.twoImageTemplate).performClick();
        assertEquals(two.class.getName(), next(templates).getComponent().getClassName());
    }

    @Test
    public void onePostsAnEightBySixPageWithItsThumbnailToTheChosenClassmate() throws Exception {
        String ravi = classmates("Ravi").get(0);
        choose(ravi);
        one screen = Robolectric.buildActivity(one.class).setup().get();
        View done = screen.findViewById(R.id.done);
        View progress = screen.findViewById(R.id.progressBar3);

        // An 800 by 900 source goes through the cropper, and the cropped file's size is kept to
        // compare with the stored original.
        int[] crop = size(upload(screen, R.id.oneImageView, AppRun.image(800, 900)).toString());
        // Cross-multiplying checks an 8:6 ratio without division: 800 by 600 passes because 800*6
        // and 600*8 both equal 4800.
        assertEquals(crop[0] * 6, crop[1] * 8);
        // Just after cropping the upload is still running, so the spinner shows and done stays
        // disabled until the wait sees it enabled.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(done.isEnabled());
        AppRun.waitFor(done::isEnabled);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(0, screen.findViewById(R.id.oneImageView).getPaddingTop());

        done.performClick();
        AppRun.idle();
        assertBackHome(screen);
        Map<String, Map<String, Object>> page = page(ravi);
        assertEquals(Set.of("original", "thumbnail"), page.keySet());
        for (Map<String, Object> part : page.values()) {
            assertEquals(Set.of("type", "url1"), part.keySet());
            // The type comes back as a Long, 1 for a one-image page.
            assertEquals(1L, part.get("type"));
        }
        assertArrayEquals(crop, size((String) page.get("original").get("url1")));
        // The thumbnail is 350 wide and keeps the 8:6 ratio, since 350*6/8 = 262.5 is cut to 262.
        assertArrayEquals(new int[]{350, 262}, size((String) page.get("thumbnail").get("url1")));
        assertNotified(ravi);
    }

    @Test
    public void twoPostsTwoSquareImagesWithBoundedThumbnails() throws Exception {
        String ravi = classmates("Ravi").get(0);
        choose(ravi);
        two screen = Robolectric.buildActivity(two.class).setup().get();
        // Each entry holds the image slot, its spinner and the source height, and both sources are
        // 800 wide.
        for (int[] slot : new int[][]{{R.id.imageTwoOne, R.id.progressOne, 900}, {R.id.imageTwoTwo, R.id.progressTwo, 700}}) {
            upload(screen, slot[0], AppRun.image(800, slot[2]));
            View progress = screen.findViewById(slot[1]);
            assertEquals(View.VISIBLE, progress.getVisibility());
            AppRun.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        }

        screen.findViewById(R.id.done).performClick();
        AppRun.idle();
        assertBackHome(screen);
        Map<String, Map<String, Object>> page = page(ravi);
        assertEquals(Set.of("original", "thumbnail"), page.keySet());
        for (Map<String, Object> part : page.values()) {
            assertEquals(Set.of("type", "url1", "url2"), part.keySet());
            assertEquals(2L, part.get("type"));
        }
        // Both originals come back square at the shorter side: 800 by 900 gives 800 by 800, and
        // 800 by 700 gives 700 by 700.
        assertArrayEquals(new int[]{800, 800}, size((String) page.get("original").get("url1")));
        assertArrayEquals(new int[]{700, 700}, size((String) page.get("original").get("url2")));
        for (String url : new String[]{"url1", "url2"}) {
            int[] thumb = size((String) page.get("thumbnail").get(url));
            // A thumbnail only needs to be non-empty and no larger than 400 on either side.
            assertTrue(thumb[0] > 0 && thumb[0] <= 400 && thumb[1] > 0 && thumb[1] <= 400);
        }
        assertNotified(ravi);
    }

    @Test
    public void oneScreenSendsOnePageToEveryTickedClassmateOnly() throws Exception {
        classmates("Ravi", "Mina", "Kiran");
        MainActivity home = home();
        List<String> mates = new ArrayList<>();
        // The list also shows Asha, so her uid is left out of the candidates.
        for (requiredDetails user : MainActivity.usersTemp) if (!user.getUid().equals(me)) mates.add(user.getUid());
        home.findViewById(R.id.multiSelect).performClick();
        multiSelectList list = Robolectric.buildActivity(multiSelectList.class, next(home)).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // The first and third classmates are ticked and the second is left unticked, which the
        // final checks rely on.
        tap(listView, row(mates.get(0)));
        tap(listView, row(mates.get(2)));
        list.findViewById(R.id.next).performClick();
        Intent templates = next(list);
        assertEquals(selectImage.class.getName(), templates.getComponent().getClassName());
        // After next with ticked rows, MainActivity.multi stays set, and the one screen then posts
        // to every ticked uid.
        assertTrue(MainActivity.multi);

        selectImage select = Robolectric.buildActivity(selectImage.class, templates).setup().get();
        select.findViewById(R.id.oneImageTemplate).performClick();
        one screen = Robolectric.buildActivity(one.class, next(select)).setup().get();
        upload(screen, R.id.oneImageView, AppRun.image(800, 900));
        View done = screen.findViewById(R.id.done);
        AppRun.waitFor(done::isEnabled);
        done.performClick();
        AppRun.idle();

        assertBackHome(screen);
        for (String uid : new String[]{mates.get(0), mates.get(2)}) {
            assertEquals(1L, page(uid).get("original").get("type"));
            assertNotified(uid);
        }
        // Nothing is written under the unticked classmate, neither a page nor a notification.
        assertNull(AppRun.read(PAGES + mates.get(1)));
        assertNull(AppRun.read(NOTES + mates.get(1)));
    }

    @Test
    public void doneBeforeEveryUploadHasFinishedDoesNothing() throws Exception {
        String ravi = classmates("Ravi").get(0);
        choose(ravi);
        one single = Robolectric.buildActivity(one.class).setup().get();
        upload(single, R.id.oneImageView, AppRun.image(800, 900));
        View done = single.findViewById(R.id.done);
        // The upload started by the crop is still pending, so this click must be ignored.
        assertFalse(done.isEnabled());
        done.performClick();
        AppRun.waitFor(done::isEnabled);
        // Even after the upload finishes, the earlier click must not have been kept: no intent is
        // started and no record is written.
        assertNull(next(single));
        assertNull(AppRun.read(PAGES + ravi));
        assertNull(AppRun.read(NOTES + ravi));

        // Picking a new image after a finished upload starts another one. cropWithoutIdle leaves
        // it pending, so done is disabled again.
        single.findViewById(R.id.oneImageView).performClick();
        AppRun.pick(single, AppRun.image(800, 700));
        AppRun.cropWithoutIdle(single);
        assertFalse(done.isEnabled());
        done.performClick();
        AppRun.idle();
        assertNull(next(single));
        assertNull(AppRun.read(PAGES + ravi));
        // Waiting here lets the pending upload finish before the two screen is built.
        AppRun.waitFor(done::isEnabled);

        two pair = Robolectric.buildActivity(two.class).setup().get();
        upload(pair, R.id.imageTwoOne, AppRun.image(800, 900));
        View progress = pair.findViewById(R.id.progressOne);
        AppRun.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
        // With only the first slot uploaded, done must do nothing on the two screen.
        pair.findViewById(R.id.done).performClick();
        AppRun.idle();
        assertNull(next(pair));
        assertNull(AppRun.read(PAGES + ravi));

        upload(pair, R.id.imageTwoTwo, AppRun.image(800, 700));
        AppRun.waitFor(() -> pair.findViewById(R.id.progressTwo).getVisibility() == View.INVISIBLE);
        // Replacing the first image after both uploads finished starts a new upload in that slot,
        // and done is ignored while it runs.
        pair.findViewById(R.id.imageTwoOne).performClick();
        AppRun.pick(pair, AppRun.image(800, 700));
        AppRun.cropWithoutIdle(pair);
        pair.findViewById(R.id.done).performClick();
        AppRun.idle();
        assertNull(next(pair));
        assertNull(AppRun.read(PAGES + ravi));
        // Waits for the replacement upload so no work is still running when the test ends.
        AppRun.waitFor(() -> progress.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aRefusedSaveStaysOnTheScreenAndSaysSo() throws Exception {
        String ravi = classmates("Ravi").get(0);
        choose(ravi);
        // Updates are refused before either screen is built, so the saves below fail.
        AppRun.refuseUpdates();
        one single = Robolectric.buildActivity(one.class).setup().get();
        upload(single, R.id.oneImageView, AppRun.image(800, 900));
        AppRun.waitFor(single.findViewById(R.id.done)::isEnabled);
        two pair = Robolectric.buildActivity(two.class).setup().get();
        for (int slot : new int[]{R.id.imageTwoOne, R.id.imageTwoTwo}) upload(pair, slot, AppRun.image(800, 800));
        AppRun.waitFor(() -> pair.findViewById(R.id.progressOne).getVisibility() == View.INVISIBLE
                && pair.findViewById(R.id.progressTwo).getVisibility() == View.INVISIBLE);

        for (Activity screen : new Activity[]{single, pair}) {
            // The toast count is taken per screen, so each click must add exactly one toast.
            int toasts = ShadowToast.shownToastCount();
            screen.findViewById(R.id.done).performClick();
            AppRun.idle();
            assertNull(next(screen));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Some Error Occured..Please Try Again", ShadowToast.getTextOfLatestToast());
        }
        // After a failed save, both done-progress spinners are hidden again.
        assertEquals(View.INVISIBLE, single.findViewById(R.id.progressBar5).getVisibility());
        assertEquals(View.INVISIBLE, pair.findViewById(R.id.progressDone).getVisibility());
        assertNull(AppRun.read(PAGES + ravi));
    }

    @Test
    public void leavingTwoMidUploadCancelsTheUpload() throws Exception {
        choose(classmates("Ravi").get(0));
        ActivityController<two> controller = Robolectric.buildActivity(two.class).setup();
        controller.get().findViewById(R.id.imageTwoTwo).performClick();
        AppRun.pick(controller.get(), AppRun.image(800, 700));
        AppRun.cropWithoutIdle(controller.get());
        // The screen is paused, stopped and destroyed while its upload is pending, and idling
        // afterwards must leave nothing in storage.
        controller.pause().stop().destroy();
        AppRun.idle();
        // The storage instance's private bucket field is a File read by reflection, and its
        // directory listing must be empty.
        File bucket = ReflectionHelpers.getField(FirebaseStorage.getInstance(), "bucket");
        assertEquals(0, bucket.list().length);
    }

    @Test
    public void cancelledCropLeavesTheScreenAsItWas() throws Exception {
        choose(classmates("Ravi").get(0));
        one screen = Robolectric.buildActivity(one.class).setup().get();
        View image = screen.findViewById(R.id.oneImageView);
        int padding = image.getPaddingTop();
        image.performClick();
        AppRun.pick(screen, AppRun.image(800, 900));
        // The intent popped here is the cropper started by the pick. Answering it with
        // RESULT_CANCELED and no data backs out of the crop.
        shadowOf(screen).receiveResult(next(screen), Activity.RESULT_CANCELED, null);
        AppRun.idle();

        // Padding, spinner and done button must match their state before the pick, and no file
        // reaches storage.
        assertEquals(padding, image.getPaddingTop());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar3).getVisibility());
        assertFalse(screen.findViewById(R.id.done).isEnabled());
        assertNull(next(screen));
        File bucket = ReflectionHelpers.getField(FirebaseStorage.getInstance(), "bucket");
        assertEquals(0, bucket.list().length);
    }

    @Test
    public void contentImageWaitsForTheStoragePermissionBeforeCropping() throws Exception {
        choose(classmates("Ravi").get(0));
        one screen = Robolectric.buildActivity(one.class).setup().get();
        Uri picked = Uri.parse("content://selnofen.test/picked.jpg");
        // The content URI is backed by the bytes of a generated image through the shadow content
        // resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(AppRun.image(800, 900).getPath()));

        screen.findViewById(R.id.oneImageView).performClick();
        AppRun.pick(screen, picked);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The screen must ask for READ_EXTERNAL_STORAGE alone, with request code 201.
        assertEquals(201, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started intent. Popping it shows that
        // the cropper has not started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(screen).getAction());
        assertNull(next(screen));

        // A denial must start nothing.
        screen.onRequestPermissionsResult(201, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(next(screen));

        // The permission is granted in the shadow application before the callback, so the screen
        // can read the content URI when it goes on to the cropper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(201, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity cropper = AppRun.crop(screen);
        // The cropper finishes with RESULT_OK on the content image, and the upload that follows
        // enables done.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        AppRun.waitFor(screen.findViewById(R.id.done)::isEnabled);
    }

    @Test
    public void nextWithNoClassmateTickedStaysAndSaysSo() {
        classmates("Ravi");
        MainActivity home = home();
        home.findViewById(R.id.multiSelect).performClick();
        multiSelectList list = Robolectric.buildActivity(multiSelectList.class, next(home)).setup().get();
        // No row is ticked, so next must stay on the list, leave multi false and show the toast.
        list.findViewById(R.id.next).performClick();
        assertNull(next(list));
        assertFalse(MainActivity.multi);
        assertEquals("Select at least one classmate", ShadowToast.getTextOfLatestToast());
    }
}
