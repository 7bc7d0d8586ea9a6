/*
 * Shows a chosen user's profile (photo, name and course from MainActivity.selectedUser) next to
 * four page slots, each bound to the Firebase node
 * college/<district>/<college>/<batch>/pageByUser/<selected uid>/<signed-in uid>/<n>/thumbnail.
 * onCreate builds the views and the four references, onStart attaches one value listener per slot
 * and onStop detaches them, so the references must exist before onStart runs. Each listener reads
 * an imagesProfile, records its type (1 fills one image view, 2 fills two) and a found flag, and
 * fills or empties its slot. The click handlers, page dialogs and delete confirmations all work
 * from that shared per-slot state. Deleting a page removes the thumbnail node and then the
 * matching original node, while the options menu signs out of Firebase and Google.
 */
package selnofen.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * All fields are shared between the Firebase callbacks and the click handlers; both run on the
 * main thread, so no locking is involved.
 */
public class userProfile extends AppCompatActivity {
    ImageView profileImage;
    Toolbar toolbar;
    RelativeLayout relativeImageOne, relativeImageTwo, relativeImageThree, relativeImageFour;
    RelativeLayout relativeOne, relativeTwo, relativeThree, relativeFour;
    TextView name, course;
    private FirebaseDatabase database;
    private GoogleApiClient mGoogleApiClient;
    ImageView one, two, three, four;
    DatabaseReference ref1, ref2, ref3, ref4;
    /**
     * Static slot number (1 to 4) written just before each picker launch, matching the "number"
     * extra; being static, it outlives this activity instance and holds the last slot picked.
     */
    public static int imageSelected;
    /**
     * URLs cached only by listener1: oneUrl1 when slot one has type 1, twoUrl1 and twoUrl2 when it
     * has type 2. They stay null until such a snapshot arrives and nothing clears them afterwards,
     * so they keep the last values read.
     */
    private String oneUrl1, twoUrl1, twoUrl2;
    /**
     * Last type read for slots two to four; 0 until a snapshot sets it, and only 1 and 2 are acted
     * upon by the listeners and the relativeNClicked dialogs.
     */
    private int typeTwo, typeThree, typeFour;
    /**
     * Reset to 1 at the start of every slot-one snapshot, so a missing node leaves it at 1 rather
     * than at its previous value, unlike typeTwo to typeFour.
     */
    int typeOne;
    /**
     * Kept so onStop can detach exactly the listeners onStart attached; onStart assigns fresh ones
     * on each start, so every start has a matching stop.
     */
    ValueEventListener listener1, listener2, listener3, listener4;
    /**
     * Start as empty instances so the relativeNClicked handlers have an object to read before any
     * snapshot; a listener replaces its instance only when its node exists and leaves it untouched
     * otherwise.
     */
    imagesProfile uri1 = new imagesProfile();
    imagesProfile uri2 = new imagesProfile();
    imagesProfile uri3 = new imagesProfile();
    imagesProfile uri4 = new imagesProfile();
    /**
     * Set true when a slot's node exists; only the delete flows reset them, not the listeners'
     * no-data branches. Slots two to four refuse to open the picker while their flag is set,
     * whereas slot one's click ignores oneImageFound.
     */
    boolean oneImageFound = false, twoImageFound = false, threeImageFound = false, fourImageFound = false;
    /**
     * The dialog last opened for a page; each click handler overwrites it, and dismissListener and
     * the delete callbacks close whatever it holds at that moment.
     */
    Dialog pageDialog;

    @Override
    protected void onStart() {
        super.onStart();

        // The registration is stored in listener4 so onStop can remove this exact listener from
        // ref4.
        listener4 = ref4.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node takes the else branch, which empties and hides the slot instead
                // of drawing it.
                if (dataSnapshot.exists()) {
                    fourImageFound = true;
                    // Replacing uri4 keeps relativeFourClicked in step with what the slot shows,
                    // since that dialog reads uri4 directly.
                    uri4 = dataSnapshot.getValue(imagesProfile.class);

                    typeFour = uri4.type;

                    // Made visible before the switch, so a type other than 1 or 2 leaves the slot
                    // visible with whatever layout it already holds.
                    relativeFour.setVisibility(View.VISIBLE);

                    switch (typeFour) {
                        case 1: {
                            // The layout is inflated on every callback but added only when the
                            // slot lacks oneImageView; otherwise the new view is dropped and the
                            // existing one reused, so repeated updates reload the image instead of
                            // stacking layouts.
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.oneimage, null, true);
                            ImageView oneImageView = relativeImageFour.findViewById(R.id.oneImageView);

                            if (oneImageView == null) {
                                relativeImageFour.addView(inflatedLayout);
                                oneImageView = relativeImageFour.findViewById(R.id.oneImageView);
                                // The addblack placeholder shows while loading, and the profile
                                // drawable replaces it when the load fails.
                                Glide.with(userProfile.this)
                                        .load(uri4.url1)
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                            } else {
                                Glide.with(userProfile.this)
                                        .load(uri4.url1)
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                            }

                            break;
                        }
                        case 2: {
                            // Type 2 uses the two-image layout, detected by its imageTwoOne view
                            // in the same way type 1 is detected by oneImageView.
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.fronttwo, null, true);
                            ImageView oneImageView = relativeImageFour.findViewById(R.id.imageTwoOne);

                            if (oneImageView == null) {
                                relativeImageFour.addView(inflatedLayout);
                                ImageView twoImageView = relativeImageFour.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageFour.findViewById(R.id.imageTwoOne);

                                // No placeholder or error drawable here, so a failed load leaves
                                // the view blank, unlike the type-1 branch.
                                Glide.with(userProfile.this).load(uri4.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri4.url2).into(twoImageView);
                            } else {
                                ImageView twoImageView = relativeImageFour.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageFour.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri4.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri4.url2).into(twoImageView);
                            }

                            break;
                        }
                    }
                } else {

                    //when there is no image
                    try {
                        // Expects the layout added by addView to be the slot's child at index 2.
                        // Only NullPointerException is caught; any other exception from the
                        // removal still propagates.
                        relativeImageFour.removeViewAt(2);
                    } catch (NullPointerException e) {

                    }

                    // INVISIBLE keeps the slot's space in the layout, so the other slots do not
                    // shift when a page disappears.
                    relativeFour.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Same handling as slot four, applied to ref3, relativeThree and relativeImageThree, with
        // uri3, typeThree and threeImageFound as the state it updates.
        listener3 = ref3.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    uri3 = dataSnapshot.getValue(imagesProfile.class);
                    threeImageFound = true;
                    typeThree = uri3.type;
                    relativeThree.setVisibility(View.VISIBLE);

                    // Example: a node whose type is 2 lands in case 2 and fills imageTwoOne with
                    // url1 and imageTwoTwo with url2.
                    switch (typeThree) {
                        case 1: {
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.oneimage, null, true);
                            ImageView oneImageView = relativeImageThree.findViewById(R.id.oneImageView);

                            if (oneImageView == null) {
                                relativeImageThree.addView(inflatedLayout);
                                oneImageView = relativeImageThree.findViewById(R.id.oneImageView);
                                Glide.with(userProfile.this)
                                        .load(uri3.url1)
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                            } else {
                                Glide.with(userProfile.this)
                                        .load(uri3.url1)
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                            }

                            break;
                        }
                        case 2: {
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.fronttwo, null, true);
                            ImageView oneImageView = relativeImageThree.findViewById(R.id.imageTwoOne);

                            if (oneImageView == null) {
                                relativeImageThree.addView(inflatedLayout);
                                ImageView twoImageView = relativeImageThree.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageThree.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri3.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri3.url2).into(twoImageView);
                            } else {
                                ImageView twoImageView = relativeImageThree.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageThree.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri3.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri3.url2).into(twoImageView);
                            }

                            break;
                        }
                    }

                } else {

                    //when there is no image
                    try {
                        // Runs on every no-data callback, including the one caused by
                        // deleteThree's thumbnail removal, which then repeats the same removal
                        // itself.
                        relativeImageThree.removeViewAt(2);
                    } catch (NullPointerException e) {

                    }
                    relativeThree.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Same handling as slot four, applied to ref2, relativeTwo and relativeImageTwo, updating
        // uri2, typeTwo and twoImageFound.
        listener2 = ref2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    uri2 = dataSnapshot.getValue(imagesProfile.class);
                    twoImageFound = true;
                    typeTwo = uri2.type;
                    relativeTwo.setVisibility(View.VISIBLE);

                    switch (typeTwo) {
                        case 1: {
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.oneimage, null, true);
                            ImageView oneImageView = relativeImageTwo.findViewById(R.id.oneImageView);

                            if (oneImageView == null) {
                                relativeImageTwo.addView(inflatedLayout);
                                oneImageView = relativeImageTwo.findViewById(R.id.oneImageView);
                                Glide.with(userProfile.this)
                                        .load(uri2.url1)
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                            } else {
                                Glide.with(userProfile.this)
                                        .load(uri2.url1)
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                            }

                            break;
                        }
                        case 2: {
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.fronttwo, null, true);
                            ImageView oneImageView = relativeImageTwo.findViewById(R.id.imageTwoOne);

                            if (oneImageView == null) {
                                relativeImageTwo.addView(inflatedLayout);
                                ImageView twoImageView = relativeImageTwo.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageTwo.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri2.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri2.url2).into(twoImageView);
                            } else {
                                ImageView twoImageView = relativeImageTwo.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageTwo.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri2.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri2.url2).into(twoImageView);
                            }
                            break;
                        }
                    }
                } else {

                    //when there is no image
                    try {
                        // Fires as well when deleteTwo removes the thumbnail, so this branch and
                        // deleteTwo's callback may both try to remove index 2.
                        relativeImageTwo.removeViewAt(2);
                    } catch (NullPointerException e) {

                    }

                    relativeTwo.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Slot one differs from the others: it also caches the URLs that oneImageClicked,
        // twoClicked and editOne read, taking them from the raw snapshot children rather than from
        // uri1.
        listener1 = ref1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Example: a node with type 2 sets typeOne to 2; if the node is later deleted, the
                // next callback leaves typeOne at 1, whereas slot two's typeTwo would stay 2.
                typeOne = 1;

                if (dataSnapshot.exists()) {

                    uri1 = dataSnapshot.getValue(imagesProfile.class);
                    oneImageFound = true;
                    typeOne = uri1.type;
                    relativeOne.setVisibility(View.VISIBLE);

                    switch (typeOne) {
                        case 1: {
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.oneimage, null, true);
                            ImageView oneImageView = relativeImageOne.findViewById(R.id.oneImageView);

                            if (oneImageView == null) {
                                relativeImageOne.addView(inflatedLayout);
                                oneImageView = relativeImageOne.findViewById(R.id.oneImageView);
                                // url1 is read straight from the child here; toString() throws if
                                // url1 is absent, so a type-1 node without url1 stops before
                                // oneUrl1 is cached.
                                Glide.with(userProfile.this)
                                        .load(dataSnapshot.child("url1").getValue().toString())
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                                // Cached for oneImageClicked and editOne, which have no snapshot
                                // of their own.
                                oneUrl1 = dataSnapshot.child("url1").getValue().toString();
                            } else {
                                Glide.with(userProfile.this)
                                        .load(dataSnapshot.child("url1").getValue().toString())
                                        .placeholder(R.drawable.addblack)
                                        .error(R.drawable.profile)
                                        .into(oneImageView);
                                // Same caching as the add branch, so oneUrl1 follows every later
                                // type-1 update.
                                oneUrl1 = dataSnapshot.child("url1").getValue().toString();
                            }

                            break;

                        }
                        case 2: {
                            View inflatedLayout = LayoutInflater.from(userProfile.this).inflate(R.layout.fronttwo, null, true);
                            ImageView oneImageView = relativeImageOne.findViewById(R.id.imageTwoOne);

                            if (oneImageView == null) {
                                relativeImageOne.addView(inflatedLayout);
                                ImageView twoImageView = relativeImageOne.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageOne.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri1.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri1.url2).into(twoImageView);
                                // Both URLs are cached for twoClicked. The url1 and url2 children
                                // must both exist or toString() throws. The images themselves load
                                // from the deserialized uri1.
                                twoUrl1 = dataSnapshot.child("url1").getValue().toString();
                                twoUrl2 = dataSnapshot.child("url2").getValue().toString();
                            } else {
                                ImageView twoImageView = relativeImageOne.findViewById(R.id.imageTwoTwo);
                                oneImageView = relativeImageOne.findViewById(R.id.imageTwoOne);

                                Glide.with(userProfile.this).load(uri1.url1).into(oneImageView);
                                Glide.with(userProfile.this).load(uri1.url2).into(twoImageView);
                                // Same caching as the add branch, so twoUrl1 and twoUrl2 are
                                // refreshed on every type-2 update.
                                twoUrl1 = dataSnapshot.child("url1").getValue().toString();
                                twoUrl2 = dataSnapshot.child("url2").getValue().toString();
                            }
                            break;

                        }
                    }

                } else {

                    //when there is no image
                    try {
                        // Fires as well when deleteOne removes the thumbnail, so deleteOne's own
                        // removeViewAt(2) can then find no child at that index.
                        relativeImageOne.removeViewAt(2);
                    } catch (NullPointerException e) {

                    }
                    relativeOne.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userprofile);

        // Set on the decor view, so the color sits behind the whole window content.
        getWindow().getDecorView().setBackgroundResource(R.color.back);

        profileImage = findViewById(R.id.profileimage);

        // dontAnimate skips Glide's default crossfade when the profile image appears.
        Glide.with(this)
                .load(MainActivity.selectedUser.getprofileurl())
                .dontAnimate()
                .into(this.profileImage);

        toolbar = findViewById(R.id.my_toolbar);
        // A zero inset keeps the title right next to the up arrow.
        toolbar.setContentInsetStartWithNavigation(0);

        relativeImageOne = findViewById(R.id.relativeImageOne);
        relativeImageThree = findViewById(R.id.relativeImageThree);
        relativeImageTwo = findViewById(R.id.relativeImageTwo);
        relativeImageFour = findViewById(R.id.relativeImageFour);

        name = findViewById(R.id.name);
        course = findViewById(R.id.course);

        relativeOne = findViewById(R.id.relativeOne);
        relativeTwo = findViewById(R.id.relativeTwo);
        relativeThree = findViewById(R.id.relativeThree);
        relativeFour = findViewById(R.id.relativeFour);

        // Name and course come from the user chosen before this screen opened, not from the
        // database.
        name.setText(MainActivity.selectedUser.getName());

        // A first dialog so pageDialog is never null before a page dialog opens. The click
        // handlers replace it with a new Dialog each time.
        pageDialog = new Dialog(this);

        course.setText(MainActivity.selectedUser.getCourse());

        // Title and color are set on the toolbar before setSupportActionBar hands it to the action
        // bar.
        toolbar.setTitle("Profile");
        toolbar.setTitleTextColor(Color.WHITE);

        database = FirebaseDatabase.getInstance();

        // Path example: district D, college C, batch B, selected user S and signed-in user U give
        // college/D/C/B/pageByUser/S/U/1/thumbnail. The four references differ only in the slot
        // digit, and each delete method pairs its reference with the same path ending in original.
        ref1 = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/1/thumbnail");
        ref2 = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/2/thumbnail");
        ref3 = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/3/thumbnail");
        ref4 = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/4/thumbnail");

        setSupportActionBar(toolbar);

        // getSupportActionBar() returns the toolbar only after setSupportActionBar above; the up
        // arrow it enables is handled by the home branch of onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Builds the Google client used later by the sign-out menu item.
        initialiseGoogle();

        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        three = findViewById(R.id.three);
        four = findViewById(R.id.four);

        // Slot one always opens the picker, whether or not a page is present.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(userProfile.this, selectImage.class);
                // The extra and the static imageSelected carry the same slot number.
                intent.putExtra("number", 1);
                imageSelected = 1;
                startActivity(intent);
            }
        });

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocked while slot two holds a page; only a successful deleteTwo clears the flag
                // again.
                if (!twoImageFound) {
                    Intent intent = new Intent(userProfile.this, selectImage.class);
                    intent.putExtra("number", 2);
                    imageSelected = 2;
                    startActivity(intent);
                }
            }
        });

        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard for slot three, cleared only by a successful deleteThree.
                if (!threeImageFound) {
                    Intent intent = new Intent(userProfile.this, selectImage.class);
                    intent.putExtra("number", 3);
                    imageSelected = 3;
                    startActivity(intent);
                }
            }
        });

        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard for slot four, cleared only by a successful deleteFour.
                if (!fourImageFound) {
                    Intent intent = new Intent(userProfile.this, selectImage.class);
                    intent.putExtra("number", 4);
                    imageSelected = 4;
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Shows the generic dialog layout in the current pageDialog. requestWindowFeature has to come
     * before setContentView, because Android rejects feature requests once content is set; its
     * dismiss listener does nothing.
     */
    private void showImage() {
        pageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        pageDialog.setContentView(R.layout.dialog);
        pageDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {

            // Firebase signs out at once, while the Google sign-out is asynchronous and the
            // sign-in screen opens only in its callback.
            FirebaseAuth.getInstance().signOut();

            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            // The callback runs whatever the status holds, so singInNew starts
                            // even when the Google sign-out fails.
                            startActivity(new Intent(userProfile.this, singInNew.class));
                        }
                    });
        }
        if (item.getItemId() == android.R.id.home) {
            // The up arrow simply closes this screen.
            finish();
        }
        return true;
    }

    /**
     * Builds a GoogleApiClient with the sign-in API; enableAutoManage ties its connect and
     * disconnect to this activity's lifecycle. requestIdToken uses the default_web_client_id
     * string resource, and connection failures are ignored.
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
     * Public with a View parameter so it can be bound as an onClick handler from a layout. It
     * closes whichever dialog pageDialog currently holds.
     */
    public void dismissListener(View view) {
        pageDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();

        ref1.removeEventListener(listener1);
        ref2.removeEventListener(listener2);
        ref3.removeEventListener(listener3);
        ref4.removeEventListener(listener4);
    }

    /**
     * Opens a fresh dialog showing slot one's cached oneUrl1; requestFeature comes before
     * setContentView as Android requires. oneUrl1 stays null until a type-1 snapshot for slot one
     * has arrived.
     */
    public void oneImageClicked(View view) {

        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.oneimage, null, true);
        pageDialog.setContentView(inflatedLayout);
        pageDialog.show();
        ImageView oneImageView = inflatedLayout.findViewById(R.id.oneImageView);
        Glide.with(this).load(oneUrl1).into(oneImageView);

    }

    /**
     * Opens the generic dialog layout and fills imageTwoOne and imageTwoTwo with twoUrl1 and
     * twoUrl2. That layout must contain both ids, or setScaleType fails on a null view.
     */
    public void twoClicked(View view) {
        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.dialog, null, true);
        pageDialog.setContentView(inflatedLayout);
        pageDialog.show();

        ImageView oneImageView = inflatedLayout.findViewById(R.id.imageTwoOne);
        ImageView twoImageView = inflatedLayout.findViewById(R.id.imageTwoTwo);

        // Only the first image is center-cropped; the second keeps the scale type set in the
        // layout.
        oneImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(this).load(twoUrl1).into(oneImageView);
        Glide.with(this).load(twoUrl2).into(twoImageView);
    }

    /**
     * Opens slot one's page dialog with the dialogAnimation style, choosing the one- or two-image
     * layout from typeOne and loading from uri1. Both delete buttons lead to deleteOne's
     * confirmation, which opens above this dialog while it stays open.
     */
    public void relativeOneClicked(View view) {

        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);

        LayoutInflater inflater = LayoutInflater.from(this);

        View inflatedLayout;

        // Only types 1 and 2 build content. For any other value, pageDialog is replaced by a new
        // Dialog that is never shown.
        if (typeOne == 1) {

            // The dialog layouts differ from the slot layouts: they carry the deleteOne or
            // deleteTwo buttons wired below.
            inflatedLayout = inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            ImageView oneImageView = inflatedLayout.findViewById(R.id.oneImageView);
            Glide.with(this).load(uri1.url1).into(oneImageView);

            Button delete = inflatedLayout.findViewById(R.id.deleteOne);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOne();
                }
            });
        } else if (typeOne == 2) {
            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            Button deleteTwo = inflatedLayout.findViewById(R.id.deleteTwo);
            ImageView oneImageView = inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView = inflatedLayout.findViewById(R.id.imageTwoTwo);
            Glide.with(this).load(uri1.url1).into(oneImageView);
            Glide.with(this).load(uri1.url2).into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteOne();
                }
            });


        }

    }

    /**
     * Same flow as relativeOneClicked for slot two, using typeTwo and uri2, with both delete
     * buttons calling deleteTwo. Before any snapshot typeTwo is 0, so the new dialog is never
     * shown.
     */
    public void relativeTwoClicked(View view) {
        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);

        LayoutInflater inflater = LayoutInflater.from(this);

        View inflatedLayout;

        if (typeTwo == 1) {

            inflatedLayout = inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            ImageView oneImageView = inflatedLayout.findViewById(R.id.oneImageView);
            Glide.with(this).load(uri2.url1).into(oneImageView);

            Button delete = inflatedLayout.findViewById(R.id.deleteOne);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteTwo();
                }
            });
        } else if (typeTwo == 2) {
            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            Button deleteTwo = inflatedLayout.findViewById(R.id.deleteTwo);
            ImageView oneImageView = inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView = inflatedLayout.findViewById(R.id.imageTwoTwo);
            Glide.with(this).load(uri2.url1).into(oneImageView);
            Glide.with(this).load(uri2.url2).into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteTwo();
                }
            });

        }
    }

    /**
     * Same flow for slot three, using typeThree and uri3, with both delete buttons calling
     * deleteThree.
     */
    public void relativeThreeClicked(View view) {
        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);

        LayoutInflater inflater = LayoutInflater.from(this);

        View inflatedLayout;

        if (typeThree == 1) {

            inflatedLayout = inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            ImageView oneImageView = inflatedLayout.findViewById(R.id.oneImageView);
            Glide.with(this).load(uri3.url1).into(oneImageView);

            Button delete = inflatedLayout.findViewById(R.id.deleteOne);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteThree();
                }
            });
        } else if (typeThree == 2) {
            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            Button deleteTwo = inflatedLayout.findViewById(R.id.deleteTwo);
            ImageView oneImageView = inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView = inflatedLayout.findViewById(R.id.imageTwoTwo);
            Glide.with(this).load(uri3.url1).into(oneImageView);
            Glide.with(this).load(uri3.url2).into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteThree();
                }
            });

        }
    }

    /**
     * Same flow for slot four, using typeFour and uri4, with both delete buttons calling
     * deleteFour.
     */
    public void relativeFourClicked(View view) {
        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);

        LayoutInflater inflater = LayoutInflater.from(this);

        View inflatedLayout;

        if (typeFour == 1) {

            inflatedLayout = inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);

            ImageView oneImageView = inflatedLayout.findViewById(R.id.oneImageView);
            // Unlike the other slots, the type-1 image gets the back color as placeholder and
            // starts loading before the dialog is shown.
            Glide.with(this).load(uri4.url1).placeholder(R.color.back).into(oneImageView);

            pageDialog.show();

            Button delete = inflatedLayout.findViewById(R.id.deleteOne);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFour();
                }
            });
        } else if (typeFour == 2) {
            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            Button deleteTwo = inflatedLayout.findViewById(R.id.deleteTwo);
            ImageView oneImageView = inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView = inflatedLayout.findViewById(R.id.imageTwoTwo);
            Glide.with(this).load(uri4.url1).into(oneImageView);
            Glide.with(this).load(uri4.url2).into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteFour();
                }
            });

        }
    }

    /**
     * Asks for confirmation, then removes slot four's thumbnail and, once that succeeds, its
     * original node. Unlike the other delete methods it leaves the slot view alone; listener4's
     * no-data branch empties and hides slot four once the thumbnail node is gone, as long as that
     * listener is attached.
     */
    private void deleteFour() {
        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Same path as ref4 with original in place of thumbnail, built at click
                        // time; it is final so the nested callback can capture it.
                        final DatabaseReference ref4Original = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/4/original");
                        ref4.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // A failed removal leaves the page, its flag and its slot as they are.
                                if (databaseError != null) return;
                                ref4Original.removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) return;
                                        // Clearing the flag lets the slot-four click open the
                                        // picker again. pageDialog is the page dialog opened from
                                        // relativeFourClicked.
                                        fourImageFound = false;
                                        // Closes the page dialog only when both removals
                                        // succeeded; after a failure it stays open.
                                        pageDialog.cancel();
                                    }
                                });
                            }
                        });

                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes only the confirmation dialog; the page dialog behind it stays
                        // open.
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same two-step removal for slot three; after both succeed it also empties the slot view,
     * closes the page dialog and hides the slot itself.
     */
    private void deleteThree() {
        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final DatabaseReference ref3Original = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/3/original");
                        ref3.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // A failed removal leaves the page, its flag and its slot as they are.
                                if (databaseError != null) return;
                                ref3Original.removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) return;
                                        // The flag resets only after both removals succeed, so
                                        // the add click stays blocked until then.
                                        threeImageFound = false;
                                        try {
                                            // listener3's no-data branch also runs removeViewAt(2)
                                            // once the thumbnail is gone, so this call can find no
                                            // child left at that index.
                                            relativeImageThree.removeViewAt(2);
                                        } catch (NullPointerException e) {

                                        }
                                        pageDialog.cancel();
                                        // Hidden here as well as by listener3, so the slot
                                        // disappears even if that listener is not attached.
                                        relativeThree.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        });

                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same two-step removal for slot two, with the same view clean-up as deleteThree.
     */
    private void deleteTwo() {
        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same path as ref2 with original in place of thumbnail; it is final for
                        // capture by the nested callback.
                        final DatabaseReference ref2Original = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/2/original");
                        ref2.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // A failed removal leaves the page, its flag and its slot as they are.
                                if (databaseError != null) return;
                                ref2Original.removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) return;
                                        // The flag resets only after both removals succeed, so
                                        // the add click stays blocked until then.
                                        twoImageFound = false;
                                        try {
                                            // listener2 may already have removed this child after
                                            // the thumbnail went away, so the index can be empty
                                            // here.
                                            relativeImageTwo.removeViewAt(2);
                                        } catch (NullPointerException e) {

                                        }
                                        // pageDialog is the page dialog opened from
                                        // relativeTwoClicked. It is cancelled before the slot is
                                        // hidden.
                                        pageDialog.cancel();
                                        relativeTwo.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        });

                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Opens the one activity with slot one's cached oneUrl1 under the "url1" extra; the value is
     * null unless slot one has had a type-1 snapshot.
     */
    public void editOne(View view) {
        Intent intent = new Intent(this, one.class);
        intent.putExtra("url1", oneUrl1);
        startActivity(intent);
    }

    /**
     * Confirmation and two-step removal for slot one, reached from both layouts of
     * relativeOneClicked's dialog. It is public, unlike the other delete methods.
     */
    public void deleteOne() {
        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same path as ref1 with original in place of thumbnail; it is final so
                        // the nested completion listener can capture it.
                        final DatabaseReference ref1Original = database.getReference("college/" + MainActivity.userDetails.districtName + "/" + MainActivity.userDetails.collegeName + "/" + MainActivity.userDetails.batch + "/pageByUser/" + MainActivity.selectedUser.getUid() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/1/original");
                        // The original node is removed only after the thumbnail removal succeeds.
                        // The completion callback runs whether or not databaseError is set.
                        ref1.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                // A failed removal leaves the page, its flag and its slot as they are.
                                if (databaseError != null) return;
                                ref1Original.removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError != null) return;
                                        // Clearing the flag lets the slot's click handler open the
                                        // picker again. pageDialog here is the most recent page
                                        // dialog, closed only once both removals have finished.
                                        oneImageFound = false;
                                        try {
                                            // listener1's no-data branch runs the same removal
                                            // once the thumbnail is gone, so this call can find no
                                            // child at index 2.
                                            relativeImageOne.removeViewAt(2);
                                        } catch (NullPointerException e) {

                                        }
                                        // pageDialog is the page dialog opened from
                                        // relativeOneClicked. It is cancelled before the slot is
                                        // hidden.
                                        pageDialog.cancel();
                                        // Hidden here as well as by listener1, so the slot
                                        // disappears even when that listener has been detached.
                                        relativeOne.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                        });

                    }
                })

                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
