package com.zalmefen.connect.homecontrolers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmefen.connect.credentials.UpdateMobileActivity;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.hcvmentertainer.R;

import org.json.JSONObject;

import java.util.Map;

import app.accountinfo.ProfileImageFragment;
import app.dialog.MessageDialog;
import app.home.HomeFragment;
import app.merchant.offers.OffersTabFragment;
import app.merchant.offers.TravelCountriesFragment;
import app.player.FriendsFragment;
import app.player.PlayerSummaryFragment;
import app.player.ProfileFragment;
import fragments.MyProductsFragment;
import app.navigation.NavigationHost;
import engagement.PushNotificationHandler;
import callbacks.NotificationCallback;

/**
 * The signed-in home screen and the host of the screens it opens. The home screen (HomeFragment)
 * sits in the container R.id.home_container; the screens opened from it go over it there through
 * showFragment, on the back stack, and Back (or navigateBack) returns to it.
 */
public class HomeFragmentActivity extends AppCompatActivity implements NavigationHost {

    public static final String HOME_TAG = HomeFragment.class.getName();

    /** A push that arrives while the app is in front (FirebaseMessagingService broadcasts it). */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showPushMessage(intent);
        }
    };

    /**
     * A push that the member opened from the tray while the app was not running and that the
     * engagement SDK hands back: the app's own push shows its message (its notification JSON).
     */
    private final NotificationCallback openedPush = new NotificationCallback() {
        @Override
        public void onNotificationReceived(Map<String, String> data) {
        }

        @Override
        public void onNotificationReceived(Bundle extras) {
        }

        @Override
        public void onNotificationOpened(Map<String, String> data) {
            showPushMessage(data.get("notification"));
        }

        @Override
        public void onNotificationOpened(Bundle extras) {
            showPushMessage(extras.getString("notification"));
        }
    };

    /** The home actions (location, push token, links, the member's pages), the links and the menu that reach them. */
    private HomeScreenActions actions;
    private HomeDeeplinks deeplinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null) {
            // at once, so that a link handled below finds the home screen to open its screen over
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, new HomeFragment(), HOME_TAG)
                    .commitNow();
        }
        int[] pages = {R.id.tv_page_home, R.id.tv_page_profile, R.id.tv_page_smiles, R.id.tv_page_friends,
                R.id.tv_page_products};
        for (int i = 0; i < pages.length; i++) {
            final int page = i;
            findViewById(pages[i]).setOnClickListener(v -> navigateTo(page));
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.zalmefen.hcvmentertainer"));
        actions = new HomeScreenActions(this);
        deeplinks = new HomeDeeplinks(this, actions);
        actions.registerPushToken();
        actions.maybeRequestLocationPermission();
        actions.requestLocationIfGranted();
        if (savedInstanceState == null) {
            actions.dispatchIntent(getIntent());
            deeplinks.handle(getIntent());
        }
    }

    /** A link (or message, or push) that arrives while the home screen is open (launchMode singleTop). */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        actions.dispatchIntent(intent);
        deeplinks.handle(intent);
    }

    /**
     * Opened from a notification: the app's push shows its message, an engagement campaign shows
     * over this screen (once it is the SDK's resumed Activity) and its action opens as a link.
     */
    @Override
    protected void onResume() {
        super.onResume();
        actions.onScreenShown();
        showPushMessage(getIntent());
        getIntent().removeExtra("push_notification_data_hcvm");
        PushNotificationHandler.getInstance().handleIntent(getIntent(),
                url -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))), openedPush);
        getIntent().removeExtra("engagement_push_notification_data_payload_in_kill_state");
    }

    @Override
    protected void onPause() {
        actions.onScreenHidden();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    /** The message of an app push (extra push_notification_data_hcvm: the notification JSON). */
    private void showPushMessage(Intent intent) {
        showPushMessage(intent.getStringExtra("push_notification_data_hcvm"));
    }

    private void showPushMessage(String payload) {
        if (payload != null) {
            try {
                new MessageDialog(this, new JSONObject(payload).getString("msg")).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The home actions' menu, opened from the home screen's "More"; access travel is offered where
     * the last home reply enables it.
     */
    public void showMenu(View anchor, boolean accessTravel) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.home_menu);
        menu.getMenu().findItem(R.id.menu_access_travel).setVisible(accessTravel);
        menu.setOnMenuItemClickListener(this::onMenuItemClick);
        menu.show();
    }

    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_help) {
            actions.showHelp();
        } else if (id == R.id.menu_rules) {
            actions.showRulesOfUse();
        } else if (id == R.id.menu_eula) {
            actions.showEndUserLicence();
        } else if (id == R.id.menu_wallet) {
            actions.showWallet();
        } else if (id == R.id.menu_my_info) {
            actions.showAboutDialog();
        } else if (id == R.id.menu_info) {
            actions.showInfoDialog();
        } else if (id == R.id.menu_rate) {
            actions.showSupportDialog();
        } else if (id == R.id.menu_tutorial) {
            actions.openTutorial();
        } else if (id == R.id.menu_vip_key) {
            actions.checkVipAndShow("");
        } else if (id == R.id.menu_access_travel) {
            ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME_TAG)).showAccessTravel();
        } else if (id == R.id.menu_change_number) {
            startActivity(new Intent(this, UpdateMobileActivity.class));
        } else if (id == R.id.menu_profile_image) {
            getSupportFragmentManager().beginTransaction()
                    .add(new ProfileImageFragment(), ProfileImageFragment.class.getName()).commit();
        } else {
            return false;
        }
        return true;
    }

    /**
     * A category's offers over the home screen: the travel countries for "Travel", the offers
     * tabs for the others.
     */
    public void openCategory(String category, ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {
        Fragment screen;
        if ("Travel".equals(category)) {
            screen = TravelCountriesFragment.newInstance(category, homeInfo);
        } else {
            screen = OffersTabFragment.newInstance(category);
        }
        showFragment(screen, getSupportFragmentManager().findFragmentByTag(HOME_TAG), screen.getClass().getName(), true);
    }

    /**
     * The pages of the bar at the bottom by number: 0 the home screen, 1 the profile, 2 the smiles,
     * 3 the friends, 4 the products. A page opens over the home screen, in place of any other.
     */
    @Override
    public void navigateTo(int page) {
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment screen = page == 1 ? new ProfileFragment() : page == 2 ? PlayerSummaryFragment.newInstance()
                : page == 3 ? new FriendsFragment() : page == 4 ? new MyProductsFragment() : null;
        if (screen != null) {
            showFragment(screen, getSupportFragmentManager().findFragmentByTag(HOME_TAG), screen.getClass().getName(), true);
        }
    }

    @Override
    public void showFragment(Fragment newFragment, Fragment current, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.home_container, newFragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void onOffersBack() {
        navigateBack();
    }

    @Override
    public void onBillingCountryBack() {
        navigateBack();
    }

    // The filter panel and the search have nothing of the host's to change while they are open.

    @Override
    public void onFilterOpened() {
    }

    @Override
    public void onFiltersDismissed() {
    }

    @Override
    public void onSearchOpened() {
    }

    /**
     * Request code 1 is the location permission that HomeScreenActions asks for; its answer goes to
     * HomeScreenActions.onPermissionResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            actions.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
