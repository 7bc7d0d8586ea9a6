/*
 * Shows a template chooser with a toolbar and the signed-in menu. Tapping the first or second
 * image opens activity one or two. The menu's sign-out ends both the Firebase and the Google
 * session and then opens the sign-in screen. The Google client is built in onCreate, because
 * onOptionsItemSelected signs out through it.
 */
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

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

public class selectImage extends AppCompatActivity {
    Intent intent;
    int number;
    Toolbar toolbar;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Reads the integer extra "number", which falls back to 0 when the launching intent does
        // not carry it.
        number = intent.getIntExtra("number",0);
        setContentView(R.layout.selectimage);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        toolbar = findViewById(R.id.my_toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setTitle("Select Template");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initialiseGoogle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logedinmenu, menu);
        return true;
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute calls; each
     * tap starts a new instance of activity one.
     */
    public void oneImageClicked(View v){
        startActivity(new Intent(this,one.class));
    }

    public void twoImageClicked(View v){
        startActivity(new Intent(this,two.class));
    }

    public void threeImageClicked(View v){
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Firebase sign-out happens immediately. The sign-in screen opens only once the Google
        // sign-out result callback fires.
        if(item.getItemId()== R.id.menu_item_share){
            FirebaseAuth.getInstance().signOut();
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            startActivity(new Intent(selectImage.this,singInNew.class));
                        }
                    });
        }
        // The up arrow closes this screen; every menu item is reported as handled because the
        // method always returns true.
        if(item.getItemId()==android.R.id.home){
            finish();
        }

        return true;
    }

    /**
     * The sign-in options request an ID token for the configured web client and the user's email.
     * enableAutoManage connects and disconnects the client along with this activity, and
     * connection failures are received without any action.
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
}
