package selnofen.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.mockito.Mockito;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the host does in these runs: fresh stand-in state, Google's chooser handing an account
 * back, the cropper's activity run for a result, and the main looper idled.
 */
final class AppRun {
    private AppRun() {
    }

    /**
     * A fresh database (from its seed), bucket and Glide (a load left running by an earlier test
     * would hold later loads of the same image), no one signed in and the app's statics as at start.
     */
    static void reset() {
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseStorage.class, "instance", null);
        FirebaseAuth.getInstance().signOut();
        MainActivity.userDetails = new fullDetails();
        MainActivity.usersTemp = new ArrayList<>();
        MainActivity.selectedUser = null;
        MainActivity.multi = false;
        MainActivity.fromnoti = 0;
        multiSelectList.tick = new ArrayList<>();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Glide and uploads work off it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The result intent of Google's account chooser for this account. */
    static Intent chosenAccount(String email, String name) {
        return new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name);
    }

    static FirebaseUser signIn(String email, String name) {
        String token = Auth.GoogleSignInApi.getSignInResultFromIntent(chosenAccount(email, name)).getSignInAccount().getIdToken();
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        idle();
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** From now on the database refuses multi-path updates, as its rules would; other writes still land. */
    static void refuseUpdates() {
        FirebaseDatabase database = Mockito.spy(FirebaseDatabase.getInstance());
        DatabaseReference root = Mockito.spy(database.getReference());
        Mockito.doReturn(Tasks.forException(new Exception("Permission denied"))).when(root).updateChildren(Mockito.anyMap());
        Mockito.doReturn(root).when(database).getReference();
        ReflectionHelpers.setStaticField(FirebaseDatabase.class, "instance", database);
    }

    static Object read(String path) {
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static Map<String, Object> details(String name, String course) {
        Map<String, Object> details = new HashMap<>();
        details.put("name", name);
        details.put("course", course);
        details.put("profileurl", "file:///nowhere/" + name + ".jpg");
        details.put("districtName", "calicut");
        details.put("collegeName", "nitc");
        details.put("batch", 2018L);
        return details;
    }

    /** A signed-in classmate whose details are stored under both users paths. */
    static FirebaseUser member(String email, String name, String course) {
        FirebaseUser user = signIn(email, name);
        write("users/" + user.getUid(), details(name, course));
        write("college/calicut/nitc/2018/users/" + user.getUid(), details(name, course));
        return user;
    }

    /** A JPEG file of the given size, as the image chooser would hand back. */
    static Uri image(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    /** Answers the chooser that the activity started with the picked image. */
    static void pick(Activity activity, Uri picked) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
    }

    /** Runs the cropper's activity for the intent that the activity started, and hands its result back. */
    static Activity crop(Activity activity) {
        Activity cropper = cropWithoutIdle(activity);
        idle();
        return cropper;
    }

    /** AppRun.crop without the idle, so the upload that the result starts has not run yet. */
    static Activity cropWithoutIdle(Activity activity) {
        Intent cropIntent = shadowOf(activity).getNextStartedActivity();
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup();
        shadowOf(activity).receiveResult(cropIntent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        return controller.get();
    }
}
