/*
 * Shows a selected user's profile picture, name and course, and up to four page slots that the
 * signed-in user keeps under that selected user in the Firebase Realtime Database, at pageByUser,
 * then the selected uid, then the current uid, below the college path built from MainActivity's
 * static userDetails. onCreate binds the views and builds the references, and it watches the
 * mirrored path, with the two uids swapped, to show a success or error mark. The listener added in
 * onStart passes the first four children of each snapshot to slots one to four. Each slot keeps
 * that child's reference, thumbnail, type and found flag, and gets a one-image or two-image
 * layout. Tapping a slot opens a dialog chosen by its type; its delete button confirms, sets
 * deleteCalled and removes the node, and the listener then recreates the activity instead of
 * redrawing.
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

import static selnofen.menu.MainActivity.selectedUser;
import static selnofen.menu.MainActivity.userDetails;

/**
 * Listeners are paired with the lifecycle: the mirrored-path listener lives from onCreate to
 * onDestroy, and the slot listener lives from onStart to onStop, so a stopped screen never redraws
 * slots.
 */
public class userProfileNew extends AppCompatActivity {


    /**
     * Filled only while slot one is drawn: oneUrl1 when its type is 1, twoUrl1 and twoUrl2 when
     * its type is 2. They stay null until such a snapshot arrives. oneImageClicked, twoClicked and
     * editOne read them.
     */
    private String oneUrl1,twoUrl1,twoUrl2;
    ImageView profileImage;
    Toolbar toolbar;
    /**
     * Built by initialiseGoogle and used only when signing out from the options menu.
     */
    private GoogleApiClient mGoogleApiClient;
    ImageView one;
    ImageView two;
    ImageView three;
    ImageView four;
    /**
     * Containers that receive the inflated thumbnail layouts. On each snapshot their visibility is
     * recomputed from the child count, so a container can be visible while still empty.
     */
    RelativeLayout relativeImageOne;
    RelativeLayout relativeImageThree;
    RelativeLayout relativeImageTwo;
    RelativeLayout relativeImageFour;
    /**
     * These are made visible only when a snapshot holds a child for that slot index. Nothing in
     * this class hides them again, so a slot shown once stays shown until the activity is
     * recreated.
     */
    RelativeLayout relativeOne,relativeTwo,relativeThree,relativeFour;

    /**
     * These placeholders stay in place until the first snapshot puts each slot's thumbnail into
     * uri1, uri2, uri3 and uri4.
     */
    imagesProfile uri1=new imagesProfile();
    imagesProfile uri2=new imagesProfile();
    imagesProfile uri3=new imagesProfile();
    imagesProfile uri4=new imagesProfile();

    /**
     * Each flag is set to true when the child at that index arrives, and only a recreate returns
     * it to false, because the new instance starts with defaults. The taps on two, three and four
     * start the editor only while their flag is false.
     */
    boolean oneImageFound=false;
    boolean twoImageFound=false;
    boolean threeImageFound=false;
    boolean fourImageFound=false;

    TextView name;
    TextView course;

    /**
     * Holds the dialog created most recently. Every slot or thumbnail tap replaces it, and the
     * delete branch of the slot listener cancels only this one before recreating.
     */
    Dialog pageDialog;
    /**
     * Per-slot copies of the thumbnail's type. They are 0 until a snapshot fills the slot. The
     * relativeXClicked handlers show a dialog only for types 1 and 2, so for any other value the
     * tap creates a dialog and never shows it.
     */
    int typeOne;
    private int typeTwo;
    private int typeThree;
    private int typeFour;

    private boolean justStarted=true;


    private FirebaseDatabase database;

    /**
     * Set to true by a confirmed delete just before removeValue. It makes the next slot snapshot
     * recreate the activity rather than redraw. onCreate, onStart and the recreate branch all set
     * it back to false.
     */
    private boolean deleteCalled=false;

    /**
     * These start at the N/thumbnail paths. Once a snapshot fills a slot, its reference is
     * replaced by that child's own reference, so a later delete removes the whole child node. Slot
     * N holds the Nth child in query order, which need not be the child keyed N.
     */
    DatabaseReference ref1,ref2,ref3,ref4;

    ValueEventListener listener1,listener2,listener3,listener4;

    /**
     * The listener is attached in onStart on the query ordered by type and removed in onStop.
     * removeEventListener is given the plain reference, whose path matches the query.
     */
    ValueEventListener mainListener;

    DatabaseReference mainReference;

    /**
     * The uploaded mark's reference and listener, added in onCreate and removed in onDestroy.
     */
    DatabaseReference uploadedReference;
    ValueEventListener uploadedListener;

    /**
     * Holds the slot number for the editor launched from a thumbnail tap. It is set together with
     * the intent's number extra, and it is static so it can be read without the intent.
     */
    public static int imageSelected;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.userprofile);

        deleteCalled=false;
        getWindow().getDecorView().setBackgroundResource(R.color.back);
        final ImageView uploaded=findViewById(R.id.uploaded);

        profileImage=findViewById(R.id.profileimage);
        justStarted=true;
        // Glide shows the profile drawable while the selected user's picture loads.
        Glide.with(this)
                .load(selectedUser.getprofileurl())
                .dontAnimate()
                .centerCrop()
                .placeholder(R.drawable.profile)
                .into(profileImage);

        toolbar=findViewById(R.id.my_toolbar);
        // A value of 0 removes the gap that the toolbar adds between the up arrow and the title.
        toolbar.setContentInsetStartWithNavigation(0);

        relativeImageOne=findViewById(R.id.relativeImageOne);
        relativeImageThree=findViewById(R.id.relativeImageThree);
        relativeImageTwo=findViewById(R.id.relativeImageTwo);
        relativeImageFour=findViewById(R.id.relativeImageFour);
        name=findViewById(R.id.name);
        course=findViewById(R.id.course);
        relativeOne=findViewById(R.id.relativeOne);
        relativeTwo=findViewById(R.id.relativeTwo);
        relativeThree=findViewById(R.id.relativeThree);
        relativeFour=findViewById(R.id.relativeFour);

        FirebaseDatabase databaseR = FirebaseDatabase.getInstance();
        // The uids here are the reverse of mainReference: this path holds what the selected user
        // stored under the current user. getCurrentUser() must be non-null, which means someone is
        // signed in, or getUid throws.
        uploadedReference = databaseR.getReference("college/" +userDetails.districtName+"/" +  userDetails.collegeName+"/" + userDetails.batch + "/pageByUser/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/"+selectedUser.getUid());

        // This fires once with the current value and again on every change. The mark shows success
        // while the node exists and error once it is absent.
        uploadedListener = uploadedReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Any IllegalArgumentException raised while starting the load is swallowed, and
                // the mark keeps its previous image.
                try{
                    if(dataSnapshot.exists()){
                        Glide.with(getApplicationContext())
                                .load(R.drawable.success)
                                .dontAnimate()
                                .fitCenter()
                                .into(uploaded);
                    }
                    else{
                        Glide.with(getApplicationContext())
                                .load(R.drawable.error)
                                .dontAnimate()
                                .fitCenter()
                                .into(uploaded);
                    }
                }
                catch(IllegalArgumentException e){

                }

            }

            // When the read is refused or cancelled, the mark is left unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        name.setText(selectedUser.getName());
        // Creating a dialog here gives the delete branch of the slot listener a non-null
        // pageDialog to test, even when no slot has been tapped yet.
        pageDialog=new Dialog(this);
        course.setText(selectedUser.getCourse());

        toolbar.setTitle("Profile");
        toolbar.setTitleTextColor(Color.WHITE);
        database=FirebaseDatabase.getInstance();
        // This is the parent node of the four slots. The slot listener in onStart queries its
        // children.
        mainReference = database.getReference("college/" +userDetails.districtName+"/" +  userDetails.collegeName+"/"
                + userDetails.batch + "/pageByUser/"
                +selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid());

        // These initial thumbnail paths are used only if a delete happens before any snapshot has
        // replaced them.
        ref1= database.getReference("college/" +userDetails.districtName+"/" +  userDetails.collegeName+"/"
                + userDetails.batch + "/pageByUser/"
                +selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/1/thumbnail");
        ref2= database.getReference("college/" +userDetails.districtName+"/" +  userDetails.collegeName+"/"
                + userDetails.batch + "/pageByUser/"
                +selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/2/thumbnail");
        ref3= database.getReference("college/" +userDetails.districtName+"/" +  userDetails.collegeName+"/"
                + userDetails.batch + "/pageByUser/"
                +selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/3/thumbnail");
        ref4= database.getReference("college/" +userDetails.districtName+"/" +  userDetails.collegeName+"/"
                + userDetails.batch + "/pageByUser/"
                +selectedUser.getUid()+"/"+FirebaseAuth.getInstance().getCurrentUser().getUid()+"/4/thumbnail");




        // setSupportActionBar must come first; without it getSupportActionBar returns null and the
        // next call throws.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialiseGoogle();


        one=findViewById(R.id.one);
        two=findViewById(R.id.two);
        three=findViewById(R.id.three);
        four=findViewById(R.id.four);

       // Unlike the other three thumbnails, this tap is not gated by a found flag, so slot one's
       // editor always opens.
       one.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent intent=new Intent(userProfileNew.this,one.class);
               intent.putExtra("number",1);
               imageSelected=1;
               startActivity(intent);
           }
       });

        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // The editor opens only while slot two has no page. Once a page exists, the
                    // slot's dialog is reached through relativeTwoClicked instead.
                    if (!twoImageFound) {
                        Intent intent = new Intent(userProfileNew.this, one.class);
                        intent.putExtra("number", 2);
                        imageSelected=2;
                        startActivity(intent);
                    }

            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!threeImageFound) {
                    Intent intent = new Intent(userProfileNew.this, one.class);
                    intent.putExtra("number", 3);
                    imageSelected=3;
                    startActivity(intent);
                }

            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!fourImageFound) {
                    Intent intent = new Intent(userProfileNew.this, one.class);
                    intent.putExtra("number", 4);
                    imageSelected=4;
                    startActivity(intent);
                }

            }
        });




    }




    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared again in case a delete started just before the activity was stopped.
        deleteCalled=false;

        // Children arrive in the order the query on "type" gives: by each child's direct type
        // value, with ties and missing values ordered by key. The first child in that order fills
        // slot one.
        mainListener= mainReference.orderByChild("type").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(!deleteCalled) {


                    // Every pass resets the containers first: container one is always visible and
                    // the rest are hidden until the count below shows them.
                    relativeImageOne.setVisibility(View.VISIBLE);
                    relativeImageThree.setVisibility(View.INVISIBLE);
                    relativeImageTwo.setVisibility(View.INVISIBLE);
                    relativeImageFour.setVisibility(View.INVISIBLE);
                    if (dataSnapshot.exists()) {

                        long count = dataSnapshot.getChildrenCount();

                        // Each threshold also shows the next empty container. For example, a count
                        // of 2 passes the first two tests, so containers one, two and three are
                        // visible and four stays hidden. Any count of 3 or more shows all four.
                        if (count >= 1) {
                            relativeImageOne.setVisibility(View.VISIBLE);
                            relativeImageTwo.setVisibility(View.VISIBLE);
                        }
                        if (count >= 2) {
                            relativeImageTwo.setVisibility(View.VISIBLE);
                            relativeImageThree.setVisibility(View.VISIBLE);
                        }
                        if (count >= 3) {
                            relativeImageThree.setVisibility(View.VISIBLE);
                            relativeImageFour.setVisibility(View.VISIBLE);
                        }
                        // i numbers the children from 1. Only the values 1 to 4 are handled, so a
                        // fifth child or later is read past without being drawn.
                        int i = 1;
                        for (DataSnapshot dsp : dataSnapshot.getChildren()) {

                            // The four if blocks test a fixed i, so their order does not matter;
                            // exactly one of them runs per child, and none runs past the fourth.
                            if (i == 4) {

                                // From here on, deleteFour removes this whole child node, not only
                                // its thumbnail.
                                ref4 = dsp.getRef();

                                fourImageFound = true;

                                // Each child must have a thumbnail node. getValue returns null
                                // when it is absent, and the next line reads its type.
                                uri4 = dsp.child("thumbnail").getValue(imagesProfile.class);

                                typeFour = uri4.type;
                                relativeFour.setVisibility(View.VISIBLE);
                                // Type 1 draws url1 in the oneimage layout, type 2 draws url1 and
                                // url2 in the fronttwo layout, and type 3 or any other value draws
                                // nothing.
                                switch (typeFour) {
                                    case 1:
                                        // The layout is inflated on every pass but added only when
                                        // the container does not yet contain oneImageView.
                                        // Repeated snapshots therefore reload the existing view
                                        // instead of stacking copies.
                                        View inflatedLayout = LayoutInflater.from(userProfileNew.this).inflate(R.layout.oneimage, null, true);
                                        ImageView oneImageView = relativeImageFour.findViewById(R.id.oneImageView);
                                        if (oneImageView == null) {
                                            relativeImageFour.addView(inflatedLayout);
                                            oneImageView = relativeImageFour.findViewById(R.id.oneImageView);


                                            Glide.with(userProfileNew.this).load(uri4.url1)
                                                    .placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                        } else {
                                            Glide.with(userProfileNew.this).load(uri4.url1).placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                        }
                                        break;
                                    case 2:
                                        // The same add-once check as type 1, keyed on imageTwoOne.
                                        // The two-image loads set no placeholder or error image.
                                        View inflatedLayout1 = LayoutInflater.from(userProfileNew.this).inflate(R.layout.fronttwo, null, true);
                                        oneImageView = relativeImageFour.findViewById(R.id.imageTwoOne);
                                        if (oneImageView == null) {
                                            relativeImageFour.addView(inflatedLayout1);
                                            ImageView twoImageView = relativeImageFour.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageFour.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri4.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri4.url2).centerCrop().into(twoImageView);
                                        } else {
                                            ImageView twoImageView = relativeImageFour.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageFour.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri4.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri4.url2).centerCrop().into(twoImageView);

                                        }
                                        break;

                                    case 3:


                                        break;
                                }

                            }

                            if (i == 3) {

                                // Slot three follows the same steps as slot four, using ref3,
                                // uri3, typeThree and relativeImageThree.
                                ref3 = dsp.getRef();

                                uri3 = dsp.child("thumbnail").getValue(imagesProfile.class);

                                threeImageFound = true;

                                typeThree = uri3.type;
                                relativeThree.setVisibility(View.VISIBLE);

                                switch (typeThree) {
                                    case 1:
                                        View inflatedLayout = LayoutInflater.from(userProfileNew.this).inflate(R.layout.oneimage, null, true);
                                        ImageView oneImageView = relativeImageThree.findViewById(R.id.oneImageView);
                                        if (oneImageView == null) {
                                            relativeImageThree.addView(inflatedLayout);
                                            oneImageView = relativeImageThree.findViewById(R.id.oneImageView);


                                            Glide.with(userProfileNew.this).load(uri3.url1)
                                                    .placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                        } else {
                                            Glide.with(userProfileNew.this).load(uri3.url1).placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                        }
                                        break;
                                    case 2:
                                        View inflatedLayout1 = LayoutInflater.from(userProfileNew.this).inflate(R.layout.fronttwo, null, true);
                                        oneImageView = relativeImageThree.findViewById(R.id.imageTwoOne);
                                        if (oneImageView == null) {
                                            relativeImageThree.addView(inflatedLayout1);
                                            ImageView twoImageView = relativeImageThree.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageThree.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri3.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri3.url2).centerCrop().into(twoImageView);
                                        } else {
                                            ImageView twoImageView = relativeImageThree.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageThree.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri3.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri3.url2).centerCrop().into(twoImageView);

                                        }
                                        break;

                                    case 3:


                                        break;
                                }


                            }
                            if (i == 2) {


                                // Slot two follows the same steps, using ref2, uri2, typeTwo and
                                // relativeImageTwo.
                                ref2 = dsp.getRef();

                                uri2 = dsp.child("thumbnail").getValue(imagesProfile.class);

                                twoImageFound = true;

                                typeTwo = uri2.type;
                                relativeTwo.setVisibility(View.VISIBLE);
                                switch (typeTwo) {
                                    case 1:
                                        View inflatedLayout = LayoutInflater.from(userProfileNew.this).inflate(R.layout.oneimage, null, true);
                                        ImageView oneImageView = relativeImageTwo.findViewById(R.id.oneImageView);
                                        if (oneImageView == null) {
                                            relativeImageTwo.addView(inflatedLayout);
                                            oneImageView = relativeImageTwo.findViewById(R.id.oneImageView);


                                            Glide.with(userProfileNew.this).load(uri2.url1)
                                                    .placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                        } else {
                                            Glide.with(userProfileNew.this).load(uri2.url1).placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                        }
                                        break;
                                    case 2:
                                        View inflatedLayout1 = LayoutInflater.from(userProfileNew.this).inflate(R.layout.fronttwo, null, true);
                                        oneImageView = relativeImageTwo.findViewById(R.id.imageTwoOne);
                                        if (oneImageView == null) {
                                            relativeImageTwo.addView(inflatedLayout1);
                                            ImageView twoImageView = relativeImageTwo.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageTwo.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri2.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri2.url2).centerCrop().into(twoImageView);
                                        } else {
                                            ImageView twoImageView = relativeImageTwo.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageTwo.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri2.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri2.url2).centerCrop().into(twoImageView);

                                        }
                                        break;

                                    case 3:


                                        break;
                                }

                            }
                            if (i == 1) {

                                // This value is overwritten by uri1.type a few lines below, and
                                // that later value decides the layout and the dialog.
                                typeOne = 1;

                                ref1 = dsp.getRef();

                                // Slot one is the only slot that also records its URLs in fields,
                                // for the dialogs and the editor started from this screen.
                                uri1 = dsp.child("thumbnail").getValue(imagesProfile.class);


                                oneImageFound = true;
                                typeOne = uri1.type;

                                relativeOne.setVisibility(View.VISIBLE);

                                switch (typeOne) {
                                    case 1:
                                        View inflatedLayout = LayoutInflater.from(userProfileNew.this).inflate(R.layout.oneimage, null, true);
                                        ImageView oneImageView = relativeImageOne.findViewById(R.id.oneImageView);
                                        if (oneImageView == null) {
                                            relativeImageOne.addView(inflatedLayout);
                                            oneImageView = relativeImageOne.findViewById(R.id.oneImageView);


                                            Glide.with(userProfileNew.this).load(uri1.url1)
                                                    .placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);

                                            // This is stored only for type 1. oneImageClicked and
                                            // editOne read it.
                                            oneUrl1 = uri1.url1;
                                        } else {
                                            Glide.with(userProfileNew.this).load(uri1.url1).placeholder(R.drawable.place)
                                                    .error(R.drawable.place).centerCrop().into(oneImageView);
                                            oneUrl1 = uri1.url1;
                                        }
                                        break;
                                    case 2:
                                        View inflatedLayout1 = LayoutInflater.from(userProfileNew.this).inflate(R.layout.fronttwo, null, true);
                                        oneImageView = relativeImageOne.findViewById(R.id.imageTwoOne);
                                        if (oneImageView == null) {
                                            relativeImageOne.addView(inflatedLayout1);
                                            ImageView twoImageView = relativeImageOne.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageOne.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri1.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri1.url2).centerCrop().into(twoImageView);


                                            // These are stored only for type 2, and twoClicked
                                            // reads them.
                                            twoUrl1 = uri1.url1;
                                            twoUrl2 = uri1.url2;
                                        } else {
                                            ImageView twoImageView = relativeImageOne.findViewById(R.id.imageTwoTwo);
                                            ImageView img1 = relativeImageOne.findViewById(R.id.imageTwoOne);


                                            Glide.with(userProfileNew.this).load(uri1.url1).centerCrop().into(img1);
                                            Glide.with(userProfileNew.this).load(uri1.url2).centerCrop().into(twoImageView);


                                            twoUrl1 = uri1.url1;
                                            twoUrl2 = uri1.url2;

                                        }
                                        break;

                                    case 3:


                                        break;
                                }


                            }
                            i++;
                        }
                    }
                    else {
                        // With no children, only container one is visible. Found flags, types and
                        // URLs keep whatever earlier snapshots set until the activity is
                        // recreated.
                        relativeImageOne.setVisibility(View.VISIBLE);
                    }
                }

                else{

                    // the change came from a page deletion: rebuild the screen
                    deleteCalled=false;
                    // Only the dialog held in pageDialog is closed. It is closed before recreate()
                    // so it does not outlive the activity that showed it.
                    if(pageDialog.isShowing())
                        pageDialog.cancel();

                    // Recreating runs onStop and onDestroy, which detach both listeners, and then
                    // builds a fresh instance whose flags and slots start empty and are refilled
                    // by the next snapshot.
                    userProfileNew.this.recreate();
                }
            }


            // When the read is refused or cancelled, the slots keep their last drawn state.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });




    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The app signs out of Firebase at once and of Google through the API client. The sign-in
        // screen starts only in the callback, after the Google sign-out result arrives, and this
        // activity is not finished.
        if (item.getItemId() == R.id.menu_item_share) {

            FirebaseAuth.getInstance().signOut();

            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback((new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {


                    startActivity(new Intent(userProfileNew.this, singInNew.class));
                }
            }));

        }

        // The toolbar's up arrow finishes this screen like a plain back.
        if(item.getItemId()==android.R.id.home){

            finish();



        }
        // Returning true marks every item as handled, including items that match neither branch.
        return true;
    }

    private void initialiseGoogle() {
        // The options ask for an ID token for the web client id in the string resources, and for
        // the email, as the Google sign-in API requires.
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

    @Override
    public void onBackPressed() {

        // When fromnoti is 1, the default back handling runs first, and then MainActivity is
        // started with CLEAR_TOP, so an existing MainActivity on the back stack comes forward and
        // the activities above it are cleared.
        if(MainActivity.fromnoti==1){
            super.onBackPressed();
            Intent intent=new Intent(userProfileNew.this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else
            finish();
    }
    /**
     * Public with a single View parameter, so a layout can name it in android:onClick. It shows
     * slot one's single image, oneUrl1, in a plain dialog with no delete button.
     */
    public void oneImageClicked(View view){

        pageDialog = new Dialog(this);
        // requestFeature must run before setContentView adds content, or the window throws.
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.oneimage, null, true);
        pageDialog.setContentView(inflatedLayout);
        pageDialog.show();

        ImageView oneImageView=inflatedLayout.findViewById(R.id.oneImageView);

        Glide.with(this).load(oneUrl1).centerCrop().into(oneImageView);

    }
    /**
     * This shows slot one's two images, twoUrl1 and twoUrl2, in the dialog layout without a delete
     * button.
     */
    public void twoClicked(View view){

        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View inflatedLayout = LayoutInflater.from(this).inflate(R.layout.dialog, null, true);
        pageDialog.setContentView(inflatedLayout);
        pageDialog.show();

        ImageView oneImageView=inflatedLayout.findViewById(R.id.imageTwoOne);
        ImageView twoImageView=inflatedLayout.findViewById(R.id.imageTwoTwo);

        // Only the first view's scale type is set here; both loads also use Glide's centerCrop.
        oneImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Glide.with(this).load(twoUrl1).centerCrop().into(oneImageView);
        Glide.with(this).load(twoUrl2).centerCrop().into(twoImageView);

    }


    /**
     * The dialog shows slot one's pages by typeOne: type 1 uses oneimagedialog and type 2 uses
     * twoimagedialog. The button id differs between layouts, but both call deleteOne, because the
     * slot decides the reference that is removed.
     */
    public void relativeOneClicked(View view){


        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window animations come from the dialogAnimation style, so they apply each time this
        // dialog is shown or dismissed.
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        LayoutInflater inflater=LayoutInflater.from(this);

        View inflatedLayout;
        if(typeOne==1){
            inflatedLayout= inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            ImageView oneImageView=inflatedLayout.findViewById(R.id.oneImageView);


            Glide.with(this).load(uri1.url1).centerCrop().into(oneImageView);

     // The confirmation from deleteOne opens on top of this page dialog. The page dialog stays
     // open until the delete branch of the slot listener cancels it.
     Button delete=inflatedLayout.findViewById(R.id.deleteOne);

     delete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {


             deleteOne();


         }
     });
        }

        else if(typeOne==2){

            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null,true);
            pageDialog.setContentView(inflatedLayout);//set the layout on to the pageDialog
            pageDialog.show();

            Button deleteTwo=inflatedLayout.findViewById(R.id.deleteTwo);


            ImageView oneImageView=inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView=inflatedLayout.findViewById(R.id.imageTwoTwo);


            Glide.with(this).load(uri1.url1).centerCrop().into(oneImageView);
            Glide.with(this).load(uri1.url2).centerCrop().into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteOne();


                }
            });
        }

    }

    /**
     * This is the same dialog flow as slot one, driven by typeTwo and uri2, and both buttons call
     * deleteTwo.
     */
    public void relativeTwoClicked(View view){

        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        LayoutInflater inflater=LayoutInflater.from(this);

        View inflatedLayout;
        if(typeTwo==1){
            inflatedLayout= inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            ImageView oneImageView=inflatedLayout.findViewById(R.id.oneImageView);


            Glide.with(this).load(uri2.url1).centerCrop().into(oneImageView);

            Button delete=inflatedLayout.findViewById(R.id.deleteOne);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteTwo();


                }
            });
        }

        else if(typeTwo==2){

            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null,true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            Button deleteTwo=inflatedLayout.findViewById(R.id.deleteTwo);

            ImageView oneImageView=inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView=inflatedLayout.findViewById(R.id.imageTwoTwo);


            Glide.with(this).load(uri2.url1).centerCrop().into(oneImageView);
            Glide.with(this).load(uri2.url2).centerCrop().into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteTwo();


                }
            });
        }

    }


    /**
     * This is the same dialog flow, driven by typeThree and uri3, and both buttons call
     * deleteThree.
     */
    public void relativeThreeClicked(View view){

        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        LayoutInflater inflater=LayoutInflater.from(this);

        View inflatedLayout;
        if(typeThree==1){
            inflatedLayout= inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            pageDialog.show();

            ImageView oneImageView=inflatedLayout.findViewById(R.id.oneImageView);


            Glide.with(this).load(uri3.url1).centerCrop().into(oneImageView);

            Button delete=inflatedLayout.findViewById(R.id.deleteOne);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteThree();


                }
            });
        }

        else if(typeThree==2){

            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null,true);
            pageDialog.setContentView(inflatedLayout);//set the layout on to the pageDialog
            pageDialog.show();

            Button deleteTwo=inflatedLayout.findViewById(R.id.deleteTwo);

            ImageView oneImageView=inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView=inflatedLayout.findViewById(R.id.imageTwoTwo);


            Glide.with(this).load(uri3.url1).centerCrop().into(oneImageView);
            Glide.with(this).load(uri3.url2).centerCrop().into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteThree();


                }
            });
        }

    }

    /**
     * This is the same dialog flow, driven by typeFour and uri4, and both buttons call deleteFour.
     */
    public void relativeFourClicked(View view){

        pageDialog = new Dialog(this);
        pageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        pageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pageDialog.getWindow().setWindowAnimations(R.style.dialogAnimation);
        LayoutInflater inflater=LayoutInflater.from(this);

        View inflatedLayout;
        if(typeFour==1){
            inflatedLayout= inflater.inflate(R.layout.oneimagedialog, null, true);
            pageDialog.setContentView(inflatedLayout);
            ImageView oneImageView=inflatedLayout.findViewById(R.id.oneImageView);


            // Only this type 1 dialog starts its load before show and uses the back colour as a
            // placeholder.
            Glide.with(this).load(uri4.url1).placeholder(R.color.back).centerCrop().into(oneImageView);
            pageDialog.show();

            Button delete=inflatedLayout.findViewById(R.id.deleteOne);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteFour();


                }
            });
        }

        else if(typeFour==2){

            inflatedLayout = inflater.inflate(R.layout.twoimagedialog, null,true);
            pageDialog.setContentView(inflatedLayout);//set the layout on to the pageDialog
            pageDialog.show();

            Button deleteTwo=inflatedLayout.findViewById(R.id.deleteTwo);

            ImageView oneImageView=inflatedLayout.findViewById(R.id.imageTwoOne);
            ImageView twoImageView=inflatedLayout.findViewById(R.id.imageTwoTwo);


            Glide.with(this).load(uri4.url1).centerCrop().into(oneImageView);
            Glide.with(this).load(uri4.url2).centerCrop().into(twoImageView);

            deleteTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    deleteFour();


                }
            });
        }

    }

    /**
     * The confirmation removes ref4, which is the fourth child's node once a snapshot has filled
     * slot four.
     */
    private void deleteFour(){


        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete

                        deleteCalled=true;
                        // The completion callback is empty, so failed removals are not reported.
                        ref4.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes only the confirmation, and the page dialog underneath
                        // stays open.
                        dialog.cancel();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * This is the same confirmation as deleteFour, removing ref3.
     */
    private void deleteThree(){


        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        deleteCalled=true;
                        ref3.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Detaches the slot listener that onStart added. The uploaded mark's listener from onCreate is
     * removed in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Detaching here means no redraw runs while the activity is stopped; onStart attaches a
        // new listener.
        mainReference.removeEventListener(mainListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the addValueEventListener call in onCreate.
        uploadedReference.removeEventListener(uploadedListener);
    }

    /**
     * This is the same confirmation as deleteFour, removing ref2.
     */
    private void deleteTwo(){


        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        deleteCalled=true;
                        ref2.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }




    /**
     * This starts the activity class one with slot one's single-image URL under "url1". It sets no
     * number extra and leaves imageSelected unchanged.
     */
    public void editOne(View view){


        Intent intent=new Intent(userProfileNew.this,one.class);

        intent.putExtra("url1",oneUrl1);
        startActivity(intent);
    }

    /**
     * This is the same confirmation as deleteFour, removing ref1, and it is reached from both
     * buttons in slot one's dialog.
     */
    public void deleteOne(){

        new AlertDialog.Builder(this)
                .setTitle("Delete Page")
                .setMessage("Are you sure you want to delete this page..?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        deleteCalled=true;
                        ref1.removeValue(new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

}
