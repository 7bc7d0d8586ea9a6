/*
 * Collects a signed-in user's name, course and phone number, plus a profile picture and an id card
 * image, then writes the profile to the Firebase database. Each image goes through the picker, an
 * optional storage-permission request, the cropper and a Firebase Storage upload. The request
 * codes route each step through onActivityResult and onRequestPermissionsResult, and a successful
 * upload records its download URL on MainActivity.userDetails. The done button saves only when
 * every field validates and both URLs are set; it then stores the shared userDetails object at two
 * database paths in one update and opens MainActivity. A listener on district/kannur keeps
 * onlyname current until onDestroy removes it.
 */
package selnofen.menu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class profilePic extends AppCompatActivity {
    CircleImageView profileImage;
    /**
     * Set to the cropped profile image's URI each time a profile crop succeeds; being static, it
     * belongs to the class rather than to this activity instance.
     */
    public static Uri image;
    ImageView idCardImage;
    TextInputLayout inputLayoutName, inputLayoutCourse, inputLayoutPhone;
    EditText name, phone, course;
    Button done;
    ProgressBar progressIdCard, progressProfile;
    TextView profileError, idCardError;
    private GoogleApiClient mGoogleApiClient;
    Object timeStamp;
    FirebaseDatabase database;
    StorageReference mStorageRef;
    /**
     * Starts as a fresh instance so the field holds an object before the first district/kannur
     * snapshot replaces it.
     */
    nameOnly onlyname;
    ValueEventListener districtListener;
    ImageView profilePicButton, idCardButton;
    /**
     * Image picked while a storage-read permission request is pending. The profile and id card
     * flows share it, so a second pick overwrites one still waiting for permission.
     */
    Uri mCropImageUri;
    /**
     * Six distinct request codes. Picker results (451, 453) and cropper results (450, 452) return
     * through onActivityResult, and permission results (454, 455) through
     * onRequestPermissionsResult. Because the codes differ, each handler can tell the profile flow
     * from the id card flow.
     */
    final int profilePicRequestCode = 450;
    final int profilePickerRequest = 451 ;
    final int idCardRequestCode = 452;
    final int idcardPickerRequest = 453;
    final int profilePermission = 454;
    final int idcardPermission = 455;
    Toolbar toolbar ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilepic);
        profileError = findViewById(R.id.profileError);
        idCardError = findViewById(R.id.idCardError);
        profileError.setVisibility(View.INVISIBLE);
        idCardError.setVisibility(View.INVISIBLE);
        mStorageRef = FirebaseStorage.getInstance().getReference();
        getWindow().getDecorView().setBackgroundResource(R.color.back);
        // Keeps the soft keyboard closed when the screen opens, even though the name field is
        // pre-filled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Create Your Profile");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        profileImage = findViewById(R.id.profileimage);
        idCardImage = findViewById(R.id.idcardimage);
        done = findViewById(R.id.done);
        inputLayoutName = findViewById(R.id.inputname);
        inputLayoutCourse = findViewById(R.id.inputcourse);
        inputLayoutPhone = findViewById(R.id.inputphone);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phonenumber);
        course = findViewById(R.id.course);
        progressIdCard = findViewById(R.id.idCardProgressBar);
        progressProfile = findViewById(R.id.profileProgressBar);
        progressIdCard.setVisibility(View.GONE);
        progressProfile.setVisibility(View.GONE);
        // Pre-fills the name from the signed-in Firebase account; getCurrentUser() is dereferenced
        // directly, so this screen expects a user to be signed in already.
        name.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        database = FirebaseDatabase.getInstance();
        onlyname = new nameOnly();
        DatabaseReference myRef = database.getReference("district/kannur");
        // The listener stays attached until onDestroy, so onlyname is replaced each time
        // district/kannur changes while this activity lives.
        districtListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                onlyname = dataSnapshot.getValue(nameOnly.class);
                Log.d("got", "onDataChange: "+onlyname.name);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        initialiseGoogle();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks short-circuit in this order, so only the first failing one shows its
                // error. For example, with an empty course the name, phone and image errors are
                // not refreshed on that tap.
                if (!validateCourse()||!validateName()||!validatePhone()||!checkProfilePicUploaded()||!checkIdCardUploaded())
                    return;
                MainActivity.userDetails.name = name.getText().toString().trim();
                MainActivity.userDetails.course = course.getText().toString().trim();
                MainActivity.userDetails.phoneNumber = phone.getText().toString().trim();
                // ServerValue.TIMESTAMP is a placeholder that the database server replaces with
                // its own time in milliseconds when the write is applied.
                timeStamp = ServerValue.TIMESTAMP;
                MainActivity.userDetails.email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                database = FirebaseDatabase.getInstance();
                MainActivity.userDetails.timeStamp = ServerValue.TIMESTAMP;
                Map<String,Object> updatedUserData = new HashMap<>();
                // The map stores a reference to userDetails rather than a copy. The district,
                // college and batch assigned just below are therefore still written, because the
                // object is serialized when updateChildren runs.
                updatedUserData.put("users/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/",MainActivity.userDetails);
                MainActivity.userDetails.districtName = "calicut";
                MainActivity.userDetails.collegeName = "nitc";
                MainActivity.userDetails.batch = 2018L;
                // Same object under a college-scoped path, for example
                // college/calicut/nitc/2018/users/<uid>/. updateChildren applies both entries in
                // one update, so either both paths change or neither does.
                updatedUserData.put("college/"+MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/users/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/",MainActivity.userDetails);
                DatabaseReference myRef = database.getReference();
                // The next screen opens once the write has succeeded; a refused write stays here.
                myRef.updateChildren(updatedUserData).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(!task.isSuccessful()){
                            Toast.makeText(profilePic.this,"Some Error Occured..Please Try Again",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(profilePic.this,MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes this screen and everything
                        // beneath it, so Back from MainActivity does not return to the profile
                        // form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Passes only after an id card upload has succeeded, because this activity assigns idCardUrl
     * only in the upload success callback; otherwise it shows the prompt. This check hides its
     * error with GONE, while the profile check uses INVISIBLE, so only this one gives up its
     * layout space.
     */
    private boolean checkIdCardUploaded() {
        boolean b = false;
        if(MainActivity.userDetails.idCardUrl==null){
            idCardError.setVisibility(View.VISIBLE);
            idCardError.setText("Upload Id Card");
        }
        else{
            b = true;
            idCardError.setVisibility(View.GONE);
        }
        return b;
    }

    /**
     * Same rule for the profile picture: an upload that is still running or has failed sets no
     * profileurl, so the form cannot be saved yet.
     */
    private boolean checkProfilePicUploaded() {
        boolean b = false;
        if(MainActivity.userDetails.profileurl==null){
            profileError.setVisibility(View.VISIBLE);
            profileError.setText("Upload Profile Picture");
        }
        else{
            b = true;
            profileError.setVisibility(View.INVISIBLE);
        }
        return b;
    }

    /**
     * Trims before testing, so a name made only of spaces fails. On failure the layout shows the
     * error and focus moves to the field; on success setErrorEnabled(false) removes the error row.
     */
    private boolean validateName() {
        boolean b = false;
        if (name.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError("This field Cannot be empty");
            requestFocus(name);
        } else {
            b = true;
            inputLayoutName.setErrorEnabled(false);
        }
        return b;
    }

    private void requestFocus(View view) {
        view.requestFocus();
    }

    /**
     * Accepts exactly 10 characters after trimming, of any kind. "9876543210" passes; " 98765 4321
     * " trims to 11 characters, keeping the inner space, and fails; "98765-4321" passes because no
     * digit check is made.
     */
    private boolean validatePhone() {
        boolean b = false;
        String phonestring = phone.getText().toString().trim();
        if (phonestring.isEmpty() || !(phonestring.length() == 10)) {
            inputLayoutPhone.setError("Enter A valid Phone Number");
            requestFocus(phone);
        } else {
            b = true;
            inputLayoutPhone.setErrorEnabled(false);
        }
        return b;
    }

    /**
     * Fails on blank or whitespace-only course text and moves focus to the course field.
     */
    private boolean validateCourse() {
        boolean b = false;
        if (course.getText().toString().trim().isEmpty()) {
            inputLayoutCourse.setError("Course cannot be empty");
            requestFocus(course);
        } else {
            b = true;
            inputLayoutCourse.setErrorEnabled(false);
        }
        return b;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Firebase sign-out happens at once. The sign-in screen opens only after the Google
        // sign-out result arrives, through the client built in initialiseGoogle.
        if(item.getItemId()== R.id.menu_item_share){
            FirebaseAuth.getInstance().signOut();
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            startActivity(new Intent(profilePic.this,singInNew.class));
                        }
                    });
        }
        // The toolbar up arrow closes this screen. Every item, recognised or not, is reported as
        // handled by returning true.
        if(item.getItemId()==android.R.id.home){
            finish();
        }

        return true;
    }

    /**
     * Builds the Google API client that onOptionsItemSelected signs out through. enableAutoManage
     * ties its connection to this activity's lifecycle, and connection failures are received but
     * not acted on.
     */
    private void initialiseGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Opens the cropper library's image-source chooser; the chosen image returns under
     * profilePickerRequest.
     */
    public void profileClick(View view){
        Intent pickImage = CropImage.getPickImageChooserIntent(this);
        startActivityForResult(pickImage,profilePickerRequest);
    }

    public void idcardbuttonclick(View view){
        Intent pickImage = CropImage.getPickImageChooserIntent(this);
        startActivityForResult(pickImage,idcardPickerRequest);
    }
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image may need READ_EXTERNAL_STORAGE. In that case the URI is parked in
        // mCropImageUri and cropping resumes in onRequestPermissionsResult; otherwise the square
        // 500×500 cropper opens directly.
        if(requestCode==profilePickerRequest && resultCode== Activity.RESULT_OK){
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this,imageUri) ) {
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},profilePermission );
            }

            else{
               Intent intent = CropImage.activity(imageUri).setFixAspectRatio(true).setAspectRatio(1,1).setRequestedSize(500,500).getIntent(profilePic.this);
                startActivityForResult(intent,profilePicRequestCode);
            }
        }
        // The id card pick follows the same route, but opens the cropper with no fixed aspect
        // ratio and no requested size.
        if(requestCode==idcardPickerRequest && resultCode== Activity.RESULT_OK){
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this,imageUri) ) {
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, idcardPermission);

            }

            else{
                Intent intent = CropImage.activity(imageUri).getIntent(profilePic.this);
                startActivityForResult(intent,idCardRequestCode);
            }
        }
        // Each block keys on a different request code, so at most one of the four runs per result.
        // The crop result is read before resultCode is checked, and a cancelled crop matches
        // neither branch and changes nothing.
        if(requestCode ==profilePicRequestCode){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode== Activity.RESULT_OK){
                Uri resultUri = result.getUri();
                Log.d("robin", "onActivityResult: uri is "+resultUri.getPath());
                image = resultUri;
                // The storage path is built from userDetails at the moment the crop returns, for
                // example calicut/nitc/2018/<uid>/profile.jpg. A later upload for the same user
                // targets the same object name.
                StorageReference storage = mStorageRef.child(MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+MainActivity.userDetails.batch+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/profile.jpg");
                // The preview appears before the upload finishes; if loading fails it falls back
                // to the add drawable.
                Glide.with(this).load(resultUri).dontAnimate().error(R.drawable.add).into(profileImage);
                UploadTask uploadTask = storage.putFile(resultUri);
                progressProfile.setVisibility(View.VISIBLE);
                // Blocks taps on the image while the upload runs; both the failure and the success
                // callbacks restore it.
                profileImage.setClickable(false);
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressProfile.setVisibility(View.GONE);
                        profileError.setVisibility(View.VISIBLE);
                        profileError.setText("Some Error Occured..Please Try Again");
                        profileImage.setClickable(true);
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("robin", "uploaded: ");
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        // The only place this activity sets profileurl, which
                        // checkProfilePicUploaded requires before the form can be saved.
                        MainActivity.userDetails.profileurl = downloadUrl.toString();
                        progressProfile.setVisibility(View.GONE);
                        profileError.setVisibility(View.INVISIBLE);
                        profileImage.setClickable(true);
                    }
                });
            }
            else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                profileError.setVisibility(View.VISIBLE);
                profileError.setText("Cropping failed: " + result.getError().getMessage());
            }
        }
        if(requestCode == idCardRequestCode){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode== Activity.RESULT_OK){
                Uri resultUri = result.getUri();
                Glide.with(this).load(resultUri).placeholder(R.drawable.profile).dontAnimate().error(R.drawable.profile).into(idCardImage);
                // The id card path has no batch segment: district/college/uid/idCard.jpg, for
                // example calicut/nitc/<uid>/idCard.jpg.
                StorageReference storage = mStorageRef.child(MainActivity.userDetails.districtName+"/"+MainActivity.userDetails.collegeName+"/"+ FirebaseAuth.getInstance().getCurrentUser().getUid()+"/idCard.jpg");
                progressIdCard.setVisibility(View.VISIBLE);
                idCardImage.setClickable(false);
                UploadTask uploadTask = storage.putFile(resultUri);
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        progressIdCard.setVisibility(View.GONE);
                        idCardError.setVisibility(View.VISIBLE);
                        idCardImage.setClickable(true);
                        idCardError.setText("Some error occured..Please try again later");

                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Log.d("robin", "uploaded: ");
                        Uri downloadUrl = taskSnapshot.getDownloadUrl();
                        MainActivity.userDetails.idCardUrl = downloadUrl.toString();
                        progressIdCard.setVisibility(View.GONE);
                        idCardError.setVisibility(View.INVISIBLE);
                        idCardImage.setClickable(true);
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percent of bytes sent: 250000 of 1000000 gives 25.0, shown as 25. With a
                        // total of 0 the quotient is NaN, and the int cast yields 0.
                        double progress = (100.0*taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount();
                        Log.d("robin", "onProgress: progreaa is "+progress);
                        progressIdCard.setProgress((int)progress);
                    }
                });
            }
            else if(resultCode==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                idCardError.setVisibility(View.VISIBLE);
                idCardError.setText("Cropping failed: " + result.getError().getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Resumes the crop only when a picked URI is waiting and the first permission was granted.
        // A denial or an empty result array drops the pick without any message. The profile crop
        // started here keeps the 1:1 ratio but sets no 500×500 size.
        if (requestCode == profilePermission) {
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = CropImage.activity(mCropImageUri).setFixAspectRatio(true).setAspectRatio(1,1).getIntent(profilePic.this);
                startActivityForResult(intent,profilePicRequestCode);
            }
        }
        if(requestCode == idcardPermission){
            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = CropImage.activity(mCropImageUri).getIntent(profilePic.this);
                startActivityForResult(intent, idCardRequestCode);
            }
        }
    }

    private void startCropImageActivity(Uri mCropImageUri) {
        CropImage.activity(mCropImageUri)
                .setFixAspectRatio(true).setAspectRatio(1,1)
                .start(this);
    }

    /**
     * On each touch-down, if a text field has focus and the touch lands outside its visible
     * bounds, focus is cleared and the keyboard hidden. The event is still passed on afterwards,
     * so the touched view reacts normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)event.getRawX(),(int)event.getRawY())){
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the district/kannur listener registered in onCreate, so its callback stops once
        // the activity is destroyed.
        database.getReference("district/kannur").removeEventListener(districtListener);
    }
}
