package selnofen.menu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The launcher. A signed-out person goes to singInNew, a signed-in person without details to
 * profilePic; everyone else sees the batch's classmates and the notifications sent to them.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Never null: profilePic writes into it before any details are loaded.
     */
    public static fullDetails userDetails = new fullDetails();
    public static requiredDetails selectedUser;
    public static boolean multi;
    /**
     * The batch's users, index for index with multiSelectList.tick.
     */
    public static ArrayList<requiredDetails> usersTemp = new ArrayList<>();
    /**
     * 1 when userProfileNew was opened from a notification, so its Back returns here.
     */
    public static int fromnoti;
    Toolbar toolbar;
    private GoogleApiClient mGoogleApiClient;
    ArrayAdapter<requiredDetails> usersAdapter;
    ArrayAdapter<String> notiAdapter;
    ArrayList<String> notiSenders = new ArrayList<>();
    DatabaseReference usersRef, notiRef;
    ValueEventListener usersListener, notiListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            startActivity(new Intent(this, singInNew.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Classmates");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        initialiseGoogle();
        ListView usersList = findViewById(R.id.usersList);
        ListView notiList = findViewById(R.id.notiList);
        usersAdapter = new ArrayAdapter<requiredDetails>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<requiredDetails>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getName());
                ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).getCourse());
                return row;
            }
        };
        usersList.setAdapter(usersAdapter);
        notiAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        notiList.setAdapter(notiAdapter);
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                multi = false;
                fromnoti = 0;
                selectedUser = usersTemp.get(position);
                startActivity(new Intent(MainActivity.this, userProfileNew.class));
            }
        });
        notiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                for (requiredDetails details : usersTemp) {
                    if (details.getUid().equals(notiSenders.get(position))) {
                        multi = false;
                        fromnoti = 1;
                        selectedUser = details;
                        startActivity(new Intent(MainActivity.this, userProfileNew.class));
                    }
                }
            }
        });
        findViewById(R.id.multiSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, multiSelectList.class));
            }
        });
        FirebaseDatabase.getInstance().getReference("users/" + user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (!dataSnapshot.exists()) {
                    userDetails = new fullDetails();
                    startActivity(new Intent(MainActivity.this, profilePic.class));
                    finish();
                    return;
                }
                userDetails = dataSnapshot.getValue(fullDetails.class);
                showLists(user.getUid());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Lists the batch's users into usersTemp and the notifications sent to this user.
     */
    private void showLists(String uid) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        usersRef = database.getReference("college/" + userDetails.districtName + "/" + userDetails.collegeName + "/" + userDetails.batch + "/users");
        usersListener = usersRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                usersTemp.clear();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    fullDetails details = dsp.getValue(fullDetails.class);
                    usersTemp.add(new requiredDetails(details.name, details.profileurl, details.course, dsp.getKey()));
                }
                usersAdapter.clear();
                usersAdapter.addAll(usersTemp);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        notiRef = database.getReference("notification/calicut/nitc/2018/" + uid);
        notiListener = notiRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                notiSenders.clear();
                notiAdapter.clear();
                for (DataSnapshot dsp : dataSnapshot.getChildren()) {
                    notiSenders.add(dsp.getKey());
                    notiAdapter.add(dsp.getValue(requiredNoti.class).getName());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (usersRef != null) {
            usersRef.removeEventListener(usersListener);
            notiRef.removeEventListener(notiListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_share) {
            FirebaseAuth.getInstance().signOut();
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            startActivity(new Intent(MainActivity.this, singInNew.class));
                        }
                    });
        }
        return true;
    }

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
}
