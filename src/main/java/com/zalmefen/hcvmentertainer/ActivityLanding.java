package com.zalmefen.hcvmentertainer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zalmefen.connect.credentials.CredentialsFragmentActivity;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.utils.NetworkUtils;

import app.data.lookup.SessionPrefs;
import app.dialog.MessageDialog;

/**
 * The launcher, and where the app returns on logout and on an expired session. It starts the
 * splash GIF (set to play once) and at once sends a signed-in member to the home screen and anyone
 * else to sign-in.
 * Without a connection it says so, and closes once the message is acknowledged.
 */
public class ActivityLanding extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        Glide.with(this).asGif().load(R.raw.splash).listener(new ImageLoadListener(this))
                .into((ImageView) findViewById(R.id.iv_splash));

        if (!NetworkUtils.isNetworkAvailable(this)) {
            new MessageDialog(this, getString(R.string.internet_connection_issue), new FinishCallback(this)).show();
        } else if (SessionPrefs.getUserId(this) != null) {
            openHome();
        } else {
            openSignIn();
        }
    }

    /**
     * The signed-in member's way on: the home screen, in place of this one. A push opened from the
     * tray while the app was not running started this screen with the push's data as extras (and a
     * campaign's link as data): they go on to the home screen, which hands them to the engagement SDK.
     */
    void openHome() {
        Intent home = new Intent(this, HomeFragmentActivity.class);
        if (getIntent().getExtras() != null) {
            home.putExtra("engagement_push_notification_data_payload_in_kill_state", getIntent().getExtras());
        }
        home.setData(getIntent().getData());
        startActivity(home);
        finish();
    }

    /**
     * Everyone else's way on: sign-in, from the mobile number, in place of this one.
     */
    void openSignIn() {
        startActivity(new Intent(this, CredentialsFragmentActivity.class));
        finish();
    }
}
