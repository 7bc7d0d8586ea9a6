/*
 * Lets the user fill two square image slots, uploads each image to Firebase Storage, and then
 * records the results in the Realtime Database for one or more recipients. Tapping a slot opens an
 * image chooser. The result is cropped to 1:1 and the crop is uploaded as an original file,
 * followed by a 400x400-bounded JPEG thumbnail. Both download URLs go into fields shared with the
 * done handler. The per-slot flags turn true only after the thumbnail succeeds, so done waits for
 * that full chain to finish in both slots. Done writes every URL in one multi-path update keyed by
 * pageId, sends a notification entry to each recipient, and returns to MainActivity.
 */
package selnofen.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class two extends AppCompatActivity{
    ImageView image1,image2;
    Toolbar toolbar;
    Button done;
    UUID pageId;
    /**
     * Download URLs filled by the upload callbacks. For each slot, the original URL is set before
     * the thumbnail upload starts and the thumbnail URL is set just before that slot's flag turns
     * true, so both are non-null whenever the flag is true.
     */
    String originalUrl1 =null,originalUrl2=null,thumbnailUrl1=null,thumbnailUrl2=null;
    private GoogleApiClient mGoogleApiClient;
    ProgressBar progressBarImage1,progressBarImage2,progressDone;
    /**
     * Gate for the done button; each becomes true only in the success callback of its slot's
     * thumbnail upload and is reset to false when a new crop for that slot begins uploading.
     */
    boolean oneUploaded = false,twoUploaded = false;
    /**
     * Each holds the latest upload of its slot: first the original file, then it is reassigned to
     * the thumbnail upload, and onDestroy cancels whichever is stored at that moment.
     */
    UploadTask uploadTask,uploadTask2;
    private StorageReference mStorageRef;
    ImageView imageView;
    /**
     * Image waiting for the storage permission, shared by both slots; the permission request code,
     * not this field, tells which slot it belongs to.
     */
    Uri mCropImageUri;
    /**
     * Six distinct codes, so the picker, crop and permission branches in the result handlers never
     * match the same callback; for example 851 is the slot one picker and 850 its crop.
     */
    final int oneRequestCode = 850;
    final int onePickerRequest = 851;
    final int twoRequestCode = 852;
    final int twoPickerRequest = 853;
    final int onePermission =854;
    final int twoPermission = 855;
    private FirebaseDatabase database;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two);
        // One random id per screen instance, used in every storage path and database key here, so
        // both slots land under the same page; opening the screen again starts a new page.
        pageId = UUID.randomUUID();
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);

        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Upload Image");
        done= findViewById(R.id.done);

        progressBarImage1 = findViewById(R.id.progressOne);
        progressBarImage2 = findViewById(R.id.progressTwo);

        mStorageRef = FirebaseStorage.getInstance().getReference();
        progressDone=findViewById(R.id.progressDone);
        image1 = findViewById(R.id.imageTwoOne);
        image2 = findViewById(R.id.imageTwoTwo);
        // Opens the cropper library's chooser intent; its result returns through onActivityResult
        // under the slot one picker code.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CropImage.getPickImageChooserIntent(two.this);
                startActivityForResult(intent, onePickerRequest);
            }
        });
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CropImage.getPickImageChooserIntent(two.this);
                startActivityForResult(intent, twoPickerRequest);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps before both slots have finished their thumbnail uploads do nothing and show
                // no message.
                if(oneUploaded && twoUploaded){
                     Map<String,Object> updatedUserData= new HashMap<>();
                    progressDone.setVisibility(View.VISIBLE);
                    // MainActivity.multi chooses between fanning out to every ticked user and
                    // writing for the single MainActivity.selectedUser.
                    if(MainActivity.multi){
                        // Index i is used for both multiSelectList.tick and
                        // MainActivity.usersTemp, so usersTemp must be at least as long as tick; a
                        // true entry at index 3, for example, sends the page to usersTemp.get(3).
                        for(int i=0;i<multiSelectList.tick.size();i++){
                            if(multiSelectList.tick.get(i)){


                                // Each key is a full path from the database root, like
                                // college/district/college/batch/pageByUser/recipientUid/senderUid/pageId/original/url1,
                                // so a single updateChildren call can touch many recipients at
                                // once. The type value 2 is written at the same path for both
                                // slots, so the repeated puts for the second slot leave it
                                // unchanged.
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/type",2);
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/url1",originalUrl1.toString());
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/type",2);
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/url1",thumbnailUrl1.toString());


                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/type",2);
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/url2",originalUrl2.toString());
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/type",2);
                                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.usersTemp.get(i).getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/url2",thumbnailUrl2.toString());

                                // The notification goes out through its own setValue call right
                                // away, separate from the page update, so it can be written even
                                // if the later page update fails.
                                Map<String,String> notidata  = new HashMap<>();
                                String path = "notification/"+"calicut/nitc/"+"2018";
                                // Stored under recipient then sender uid, so each sender has one
                                // notification entry per recipient, and it is replaced each time
                                // that sender sends again.
                                DatabaseReference notiref = database.getReference(path).child(MainActivity.usersTemp.get(i).getUid());
                                notidata.put("name",MainActivity.userDetails.name);
                                notidata.put("profileurl",MainActivity.userDetails.profileurl);
                                // The completion callback is empty, so the outcome of the
                                // notification write is never checked and the screen does not wait
                                // for it.
                                notiref.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(notidata).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {

                                    }
                                });
                            }

                        }
                    }
                    else {
                        // Single recipient branch: the same eight puts as the loop body, keyed by
                        // MainActivity.selectedUser instead of a ticked user.
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/type",2);
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/url1",originalUrl1.toString());
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/type",2);
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/url1",thumbnailUrl1.toString());


                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/type",2);
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/url2",originalUrl2.toString());
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/type",2);
                        updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+"pageByUser"+"/"+MainActivity.selectedUser.getUid()+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail/url2",thumbnailUrl2.toString());

                        // Same notification write as in the loop, sent only to selectedUser.
                        Map<String,String> notidata  = new HashMap<>();
                        String path = "notification/"+"calicut/nitc/"+"2018";
                        DatabaseReference notiref = database.getReference(path).child(MainActivity.selectedUser.getUid());
                        notidata.put("name",MainActivity.userDetails.name);
                        notidata.put("profileurl",MainActivity.userDetails.profileurl);
                        notiref.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(notidata).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });
                    }
                    // updateChildren applies every collected path as one multi-path update, so
                    // either all of the recipients' entries are written or none are. In multi mode
                    // with no ticked users, the map is empty.
                    DatabaseReference myRef = database.getReference();
                    myRef.updateChildren(updatedUserData).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            // The spinner is hidden for both outcomes before the success check
                            // decides whether to leave the screen.
                            progressDone.setVisibility(View.INVISIBLE);
                            // A refused write stays on this screen and says so.
                            if(!task.isSuccessful()){
                                Toast.makeText(two.this,"Some Error Occured..Please Try Again",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent(two.this,MainActivity.class);
                            // CLEAR_TOP reuses a MainActivity instance already in the task and
                            // closes the activities above it, this one included, so back does not
                            // return to a finished upload.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        // The toolbar is set up here a second time, with white text and no inset, and it must
        // become the support action bar before getSupportActionBar is called on the next lines.
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Upload Image");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Assigned after the done listener is registered; the listener only reads it when clicked,
        // which happens after onCreate has returned.
        database = FirebaseDatabase.getInstance();
        // Builds the Google client used by the sign-out menu item.
        initialiseGoogle();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This item signs out: Firebase first, then Google. The sign-in screen opens only when
        // Google's sign-out result arrives.
        if(item.getItemId()==R.id.menu_item_share){
            FirebaseAuth.getInstance().signOut();
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            startActivity(new Intent(two.this, singInNew.class));
                        }
                    });

        }
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home)
        {
            this.finish();
        }

        // Returns true for every item, including ones not handled above.
        return true;
    }




    /**
     * Needs the default_web_client_id string resource for the ID token request.
     */
    private void initialiseGoogle()
    {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    // Connection failures reach this empty listener, so a failed connection shows
                    // nothing to the user.
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                } /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


    }

    /**
     * requestPermissions on Activity needs API 23, and this annotation silences the lint check for
     * it.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker result for slot one; a cancelled pick (any code other than RESULT_OK) ends here
        // with no change.
        if (requestCode == onePickerRequest && resultCode == Activity.RESULT_OK) {
            // The library returns the camera capture URI when the photo came from the camera, and
            // otherwise the URI in the returned data.
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // When reading this URI needs storage permission, the crop is deferred until
            // onRequestPermissionsResult reports the grant under the slot one code.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, onePermission);
            } else {
                // Square crop at full quality; the result comes back under the slot one crop code
                // and is handled further down.
                Intent intent = CropImage.activity(imageUri)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1,1)
                        .setOutputCompressQuality(100)
                        .getIntent(two.this);
                startActivityForResult(intent, oneRequestCode);
            }
        }

        // Mirrors the slot one picker branch with slot two's permission and crop codes.
        if (requestCode == twoPickerRequest && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, twoPermission);
            } else {
                Intent intent = CropImage.activity(imageUri)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1,1)
                        .setOutputCompressQuality(100)
                        .getIntent(two.this);
                startActivityForResult(intent, twoRequestCode);
            }
        }
        // Crop result for slot one: preview, original upload, then thumbnail upload, each step
        // started from the previous step's success callback.
        if (requestCode == oneRequestCode) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                final Uri resultUri = result.getUri();

                image1.setPadding(0, 0, 0, 0);
                // Shows the cropped file right away from the local URI, before any upload
                // finishes.
                Glide.with(two.this).load(resultUri).fitCenter().placeholder(R.mipmap.ic_launcher).into(image1);

                // The storage folder uses MainActivity.selectedUser's uid in both single and multi
                // mode, with original and thumbnail folders side by side under pageId.
                StorageReference original = mStorageRef.child(MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/original" + "/" + "2-1.jpg");

                // Every image goes to a fixed object name under this screen's page folder. Picking
                // the same slot again writes to the same storage path, and the later upload
                // replaces the earlier file.
                // A new image replaces the slot's uploaded one, so done waits again for its uploads.
                oneUploaded = false;
                uploadTask = original.putFile(resultUri);
                progressBarImage1.setVisibility(View.VISIBLE);
                // Starts the bar at 2 so it shows a small fill before the first progress callback
                // arrives.
                progressBarImage1.setProgress(2);
                // A failed original upload only hides the bar, so the flag stays false and done
                // stays blocked until this slot is cropped again.
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressBarImage1.setVisibility(View.INVISIBLE);
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("TwoUpload", "uploaded: ");
                        // The download URL read from the snapshot is stored as a string for the
                        // database write in the done handler.
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        originalUrl1 = downloadUrl.toString();

                        try {

                            // Reloads the same cropped file as a bitmap bounded to 400x400 with
                            // fitCenter, so the thumbnail keeps the square crop's shape at a
                            // smaller size.
                            Glide.with(two.this).load(resultUri).asBitmap().placeholder(R.mipmap.ic_launcher).dontAnimate().fitCenter().error(R.drawable.add).override(400, 400).into(new SimpleTarget<Bitmap>(400, 400) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // JPEG quality 75 for the thumbnail, against 100 for the crop.
                                    resource.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                                    byte[] data = baos.toByteArray();
                                    StorageReference thumbnail = mStorageRef.child(MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/thumbnail" + "/" + "2-1.jpg");
                                    // Reassigning the field means onDestroy now cancels the
                                    // thumbnail upload instead of the original one, which has
                                    // already finished.
                                    uploadTask = thumbnail.putBytes(data);
                                    uploadTask.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            progressBarImage1.setVisibility(View.INVISIBLE);
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            Log.d("TwoUpload", "uploaded: ");
                                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                            thumbnailUrl1 = downloadUrl.toString();
                                            // Set only after both of this slot's URLs are stored,
                                            // which is what lets done call toString on them
                                            // without a null check.
                                            oneUploaded = true;
                                            progressBarImage1.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            });
                        } catch(NullPointerException | IllegalArgumentException | RuntimeExecutionException e) {

                        }

                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent; for example, 512 of 2048 bytes gives 100.0 * 512
                        // / 2048 = 25.0, and the bar is set to 25.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        Log.d("TwoProgress", "onProgress: progreaa is " + progress);
                        progressBarImage1.setProgress((int) progress);
                    }

                });


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // The library's error result carries the exception, and its message is shown in
                // the toast.
                Toast.makeText(this, "Cropping failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        // Slot two crop result, the same chain as slot one, writing 2-2.jpg objects, slot two's
        // URL fields and twoUploaded.
        if (requestCode == twoRequestCode) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {

                final Uri resultUri = result.getUri();

                image2.setPadding(0, 0, 0, 0);
                Glide.with(two.this).load(resultUri).fitCenter().placeholder(R.mipmap.ic_launcher).into(image2);

                StorageReference original = mStorageRef.child(MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/original" + "/" + "2-2.jpg");

                // Cleared before the new upload, as for slot one, so done cannot go ahead while
                // this slot's replacement is still in flight.
                twoUploaded = false;
                uploadTask2 = original.putFile(resultUri);
                progressBarImage2.setVisibility(View.VISIBLE);
                progressBarImage2.setProgress(2);
                uploadTask2.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressBarImage2.setVisibility(View.INVISIBLE);
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("TwoUpload", "uploaded: ");
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        originalUrl2 = downloadUrl.toString();
                        try {

                            Glide.with(two.this).load(resultUri).asBitmap().placeholder(R.mipmap.ic_launcher).dontAnimate().fitCenter().error(R.drawable.add).override(400, 400).into(new SimpleTarget<Bitmap>(400, 400) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    resource.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                                    byte[] data = baos.toByteArray();
                                    StorageReference thumbnail = mStorageRef.child(MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/thumbnail" + "/" + "2-2.jpg");
                                    // After this, uploadTask2 holds the thumbnail upload, which is
                                    // the task onDestroy cancels for slot two.
                                    uploadTask2 = thumbnail.putBytes(data);
                                    uploadTask2.addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            progressBarImage2.setVisibility(View.INVISIBLE);
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            Log.d("TwoUpload", "uploaded: ");
                                            Uri downloadUrl = taskSnapshot.getDownloadUrl();
                                            thumbnailUrl2 = downloadUrl.toString();
                                            // Set last, after both of slot two's URLs are stored.
                                            twoUploaded = true;
                                            progressBarImage2.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            });
                        }
                        catch(IllegalArgumentException | RuntimeExecutionException | NullPointerException e){

                        }

                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // The same percent formula as slot one, applied to slot two's bar.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                        Log.d("TwoProgress", "onProgress: progreaa is " + progress);
                        progressBarImage2.setProgress((int) progress);
                    }

                });


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }
    /**
     * Resumes the crop that was deferred for the storage permission; the request code picks the
     * slot's crop code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == onePermission) {
            // A denied permission, an empty result array or a missing stored URI leaves the slot
            // unchanged with no message.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                Intent intent = CropImage.activity(mCropImageUri)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1,1)
                        .setOutputCompressQuality(100)
                        .getIntent(two.this);
                startActivityForResult(intent, oneRequestCode);
            }
        }
        if (requestCode == twoPermission) {
            // For slot two, the crop intent does not set an output quality, so the library's
            // default quality applies.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // required permissions granted, start crop image activity
                Intent intent = CropImage.activity(mCropImageUri)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1,1)
                        .getIntent(two.this);
                startActivityForResult(intent, twoRequestCode);
            }
        }
    }

    /**
     * Starts a square, full-quality crop through the library's start method, which launches it
     * under the library's own request code.
     */
    private void startCropImageActivity(Uri imageUri) {

        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .setAspectRatio(1,1)
                .setOutputCompressQuality(100)
                .start(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any upload still stored in the task fields so its callbacks stop updating views
        // of this destroyed screen; a NullPointerException raised here is dropped.
        try{
            if(uploadTask != null){
                uploadTask.cancel();
            }
            if(uploadTask2 != null){
                uploadTask2.cancel();
            }
        }
        catch (NullPointerException e){

        }


    }
}
