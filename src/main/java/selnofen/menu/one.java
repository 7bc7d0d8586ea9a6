/*
 * Lets the user pick an image, crop it to a fixed 8:6 shape, and upload the crop to Firebase
 * Storage. It then uploads a 350x262 JPEG thumbnail of the same crop. The done button writes both
 * download URLs into the Realtime Database for one or several recipient users, with a notification
 * entry for each. Control runs from the image tap to the picker, then to onActivityResult, then
 * through an optional storage permission request to the cropper. The crop result starts the
 * original upload, whose success starts the thumbnail upload, whose success enables done. The
 * recipients and sender details come from static fields on MainActivity, and the options menu can
 * sign the user out or close the screen.
 */
package selnofen.menu;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class one extends AppCompatActivity {
    /**
     * originalUrl starts as the "url1" intent extra and is replaced by the original upload's
     * download URL. thumbnailUrl stays null until the thumbnail upload succeeds. The done handler
     * reads both.
     */
    String originalUrl=null,thumbnailUrl=null;
    UploadTask uploadTask;
    StorageTask completeListener,errorListener,progressListener;

    Toolbar toolbar;
    Button done;
    ImageView imageView;
    private Intent intent;
    StorageReference mStorageRef;
    Uri mCropImageUri;
    FirebaseDatabase database;
    private GoogleApiClient mGoogleApiClient;
    UUID pageId;
    ProgressBar progressBar,doneProgressBar;

    /**
     * Becomes true only in the thumbnail upload's success handler and goes back to false when a
     * new crop starts uploading, so done never writes URLs from a half-finished pair.
     */
    Boolean doneUploading=false;
    Map time=new HashMap();
    requiredNoti noti=new requiredNoti();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one);


        // One random id per screen instance keys both the storage objects and the database
        // entries. Picking again on the same screen therefore overwrites the same storage paths
        // instead of adding a new page.
        pageId=UUID.randomUUID();
        intent=getIntent();
        uploadTask=null;
        originalUrl=intent.getStringExtra("url1");
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        // Root storage reference; every upload path below is built as a child of it.
        mStorageRef= FirebaseStorage.getInstance().getReference();
        toolbar= findViewById(R.id.my_toolbar);
        toolbar.setTitle("Upload Image");
        toolbar.setTitleTextColor(Color.WHITE);
        database=FirebaseDatabase.getInstance();
        toolbar.setContentInsetStartWithNavigation(0);


        //hiding button before image uploading(done uploading)
        done= findViewById(R.id.done);
        // The button stays disabled until the thumbnail upload's success handler enables it.
        done.setEnabled(false);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while the uploads are unfinished, even if the button were
                // somehow enabled.
                if(doneUploading)
                {
                    // Maps full paths, relative to the root reference myRef, to values, so all
                    // page entries go out in a single updateChildren call.
                    Map updatedUserData = new HashMap();
                    doneProgressBar.setVisibility(View.VISIBLE);

                    noti.name=MainActivity.userDetails.name;noti.profileurl=MainActivity.userDetails.profileurl;
                    DatabaseReference myRef = database.getReference();

                    // MainActivity.multi chooses between every ticked user in the list and the
                    // single MainActivity.selectedUser.
                    if(MainActivity.multi)
                    {
                        // tick is read as a list parallel to MainActivity.usersTemp: if index i is
                        // true, usersTemp.get(i) receives the page. For example, tick
                        // [true,false,true] writes entries for users 0 and 2, which is eight paths
                        // in all.
                        for(int i=0;i<multiSelectList.tick.size();i++)
                        {if(multiSelectList.tick.get(i)){
                            // The path layout is
                            // college/district/college/batch/pageByUser/recipientUid/senderUid/pageId/original
                            // or thumbnail, each holding type 1 and url1.
                            updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.usersTemp.get(i).getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/original/type", 1);
                            updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.usersTemp.get(i).getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/original/url1", originalUrl.toString());
                            updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.usersTemp.get(i).getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/thumbnail/type", 1);
                            updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.usersTemp.get(i).getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/thumbnail/url1", thumbnailUrl.toString());


                            Map notidata=new HashMap();
                            // The notification goes under a fixed path, keyed by the recipient and
                            // then the sender uid, so repeat sends from the same sender overwrite
                            // one entry. It is written at once, apart from the multi-path update,
                            // and its completion handler is empty.
                            DatabaseReference notiref=database.getReference("notification/calicut/nitc/2018").child(MainActivity.usersTemp.get(i).getUid());
                            notidata.put("name",MainActivity.userDetails.name);notidata.put("profileurl",MainActivity.userDetails.profileurl);

                            notiref.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(notidata).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {

                                }
                            });}
                        }
                    }
                    else {
                        // Single-recipient case: the same four paths, built from
                        // MainActivity.selectedUser.
                        updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/original/type", 1);
                        updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/original/url1", originalUrl.toString());
                        updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/thumbnail/type", 1);
                        updatedUserData.put("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/" + pageId + "/thumbnail/url1", thumbnailUrl.toString());


                        Map notidata=new HashMap();
                        // Same notification entry as in the multi case, for the one selected
                        // recipient.
                        DatabaseReference notiref=database.getReference("notification/calicut/nitc/2018").child(MainActivity.selectedUser.getUid());
                        notidata.put("name",MainActivity.userDetails.name);notidata.put("profileurl",MainActivity.userDetails.profileurl);




                        notiref.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(notidata).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        });

                    }

                    // All collected paths are written in one multi-path update. The completion
                    // listener runs on success and on failure alike; the screen returns to
                    // MainActivity only when the write succeeded.
                    myRef.updateChildren(updatedUserData).addOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            // Hidden whatever the outcome, since this listener runs for both
                            // success and failure.
                            doneProgressBar.setVisibility(View.INVISIBLE);
                            if(!task.isSuccessful()) return;
                            Intent intent=new Intent(one.this,MainActivity.class);
                            // If MainActivity is already in the back stack, the activities above
                            // it, this one included, are finished, so Back does not return here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    })
                            .addOnSuccessListener(new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {

                                }
                            })

                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // After a failure, done stays enabled with the same pageId and
                                    // URLs, so tapping again retries the identical write.
                                    Toast.makeText(one.this,"Some Error Occured..Please Try Again",Toast.LENGTH_SHORT).show();
                                }
                            });



                }

            }
        });

        // The up arrow enabled below needs this toolbar installed as the action bar first.
        setSupportActionBar(toolbar);
        progressBar= findViewById(R.id.progressBar3);
        progressBar.setVisibility(View.INVISIBLE);
        doneProgressBar=findViewById(R.id.progressBar5) ;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Builds the client that the sign-out menu item passes to Google sign-out.
        initialiseGoogle();

        imageView= findViewById(R.id.oneImageView);
            float scale = getResources().getDisplayMetrics().density;
        // Converts 150 dp to pixels, with the 0.5 rounding to the nearest pixel. At density 2.0
        // this gives 150*2+0.5 = 300.5, which truncates to 300 px on each side and keeps the empty
        // placeholder small.
        int dpAsPixels = (int) (150*scale + 0.5f);
        imageView.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser's result comes back through onActivityResult with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(one.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Signs out of Firebase first, then out of Google through the client. The sign-in screen
        // opens only in the callback, after the Google sign-out reports back, and this activity is
        // not finished.
        if(item.getItemId()==R.id.menu_item_share)
        {
            FirebaseAuth.getInstance().signOut();

            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            startActivity(new Intent(one.this, singInNew.class));

                        }
                    });

        }

        // The home id is the toolbar's up arrow, which closes this screen.
        if (item.getItemId() == android.R.id.home){
            finish();
        }
        // Returning true for every item means the base class never handles a menu click.
        return true;
    }
    /**
     * The ID token is requested with the web client id so Firebase Auth can use the Google
     * account. enableAutoManage ties the client's connection to this activity's lifecycle.
     */
    private void initialiseGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this,  new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }


    /**
     * Public with a View parameter, the form a layout's onClick attribute needs; it restarts
     * picking like the image tap does.
     */
    public void onSelectImageClick(View view) {
        // Cancels the upload still in progress (the original, then the thumbnail) before a new
        // pick starts.
        if(uploadTask!=null) uploadTask.cancel();
        CropImage.startPickImageActivity(this);
    }

    /**
     * Handle the picked image, crop it and upload the cropped image with its thumbnail.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Some picked content needs read storage permission. In that case the uri is kept and
        // request code 201 is asked for, and onRequestPermissionsResult continues the flow to
        // cropping.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                startCropImageActivity(imageUri);
            }
        }

        // The result is read before checking resultCode because the error branch needs it too; any
        // other result code, such as a cancelled crop, changes nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.getUri();


                // Removes the placeholder padding so the crop fills the view.
                imageView.setPadding(0,0,0,0);
                Glide.with(this).load(resultUri).placeholder(R.mipmap.ic_launcher).into(imageView);

                // The object goes to
                // district/college/batch/selectedUid/senderUid/pageId/original/1.jpg, so repeat
                // picks on this screen replace the same object.
                StorageReference original=mStorageRef.child(MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+MainActivity.selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/original/1.jpg");

                // A new image replaces the uploaded one, so done waits again for its uploads.
                doneUploading=false;
                done.setEnabled(false);
                uploadTask =original.putFile(resultUri);
                progressBar.setVisibility(View.VISIBLE);
                // Shows a small start value before the first progress callback arrives.
                progressBar.setProgress(2);
                //started uploading
                errorListener=uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        progressBar.setVisibility(View.INVISIBLE);

                    }
                }).addOnSuccessListener(one.this,new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("imgup", "uploaded: ");
                        // Its string form replaces originalUrl before the thumbnail work starts.
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        originalUrl=downloadUrl.toString();


                        try {

                            // reduce size
                            Glide.with(one.this).load(resultUri).asBitmap().placeholder(R.mipmap.ic_launcher).dontAnimate().error(R.drawable.add).centerCrop().override(350,262).into(new SimpleTarget<Bitmap>(350, 262) {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    //the resized image is compressed and uploaded as the thumbnail


                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // Compresses to JPEG at quality 75 in memory; the bytes are
                                    // uploaded with putBytes, with no file written.
                                    resource.compress(Bitmap.CompressFormat.JPEG, 75, baos);
                                    byte[] data = baos.toByteArray();

                                    // The thumbnail sits in a thumbnail1 folder beside the
                                    // original, under the same pageId.
                                    StorageReference thumbnail=mStorageRef.child(MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+MainActivity.selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+pageId+"/thumbnail1/1.jpg");

                                    // Replacing the field means that from here a cancel reaches
                                    // the thumbnail upload; the original is already complete.
                                    uploadTask =thumbnail.putBytes(data);
                                    // These listeners are not tied to the activity, so they can
                                    // run after it has left the screen.
                                    uploadTask.addOnFailureListener(new OnFailureListener() {

                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            // A failed thumbnail hides the bar and leaves
                                            // doneUploading false, so done stays disabled.
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            Log.d("imgup", "uploaded: ");
                                            Uri downloadUrl2 = taskSnapshot.getDownloadUrl();
                                            thumbnailUrl=downloadUrl2.toString();
                                            // The only place done becomes usable, and it is
                                            // reached only after both URLs are set.
                                            doneUploading=true;
                                            done.setEnabled(true);
                                            progressBar.setVisibility(View.INVISIBLE);

                                        }
                                    });


                                }
                            });





                        } catch (IllegalArgumentException | RuntimeExecutionException | NullPointerException argumentException) {
                        }



                    }

                }).addOnProgressListener(one.this, new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percentage of bytes sent. For example, 1,500,000 of 3,000,000 gives 50.0
                        // and setProgress(50); the int cast truncates, so 49.9 shows as 49.
                        double progress=(100.0*taskSnapshot.getBytesTransferred())/(taskSnapshot.getTotalByteCount());
                        Log.d("imgprog", "onProgress: progreaa is "+progress);
                        progressBar.setProgress((int) progress);

                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error only shows a long toast and leaves any earlier upload state as it
                // was.
                Exception error = result.getError();
                Toast.makeText(this, "Cropping failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 201 is the code used when asking for read permission in onActivityResult.
        if (requestCode == 201) {
            // The crop starts only if the uri was kept and the first result is a grant. Denial, or
            // an empty result from a dismissed dialog, does nothing.
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCropImageActivity(mCropImageUri);
            }
        }
    }



    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Fixes the crop box to 8:6 and asks for the highest output quality; the result returns
        // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setFixAspectRatio(true)
                .setAspectRatio(8,6)
                .setOutputCompressQuality(100)
                .start(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancels the upload held in the field (the original, then the thumbnail) when the
            // screen is destroyed.
            if (uploadTask != null) uploadTask.cancel();
        }
        catch (NullPointerException e){}
    }


}
