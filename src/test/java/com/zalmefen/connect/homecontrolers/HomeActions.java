package com.zalmefen.connect.homecontrolers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.zalmefen.connect.utils.ProfileFetchThread;
import com.zalmefen.connect.utils.TaskCallbacks;

import app.merchant.offers.OffersScreens;
import app.data.lookup.SessionPrefs;
import backend.BackendServer;
import testhost.AppHost;

/** What the home actions' tests share: a signed-in member, the home screen opened by a link, the screen's texts. */
final class HomeActions {

    private HomeActions() {
    }

    /** The member signed in on a session of its own, with a chosen location. */
    static String signIn(Context app, String memberId) {
        String token = AppHost.signInOnOwnSession(app, memberId);
        SessionPrefs.putStoredString(app, "location_" + memberId, "1");
        SessionPrefs.putStoredString(app, "loc_name_" + memberId, "Dubai");
        // the member's profile, which the sign-in fetches and stores
        AtomicBoolean stored = new AtomicBoolean();
        new ProfileFetchThread(app, new TaskCallbacks() {
            @Override
            public void onDone(Context context) {
                stored.set(true);
            }
        }).start();
        AppHost.waitFor("the profile", stored::get);
        return token;
    }

    /** The app started from the launcher, until the config it syncs at start is stored. */
    static void startApp(Context app) {
        Robolectric.buildActivity(ActivityLanding.class).setup();
        AppHost.waitFor("the config", () -> AppPrefs.getString(app, "is_live_chat_enabled") != null);
    }

    /** The link as Android hands it to the home screen. */
    static Intent link(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    private static ActivityController<HomeFragmentActivity> opened;

    /** The home screen, opened by the intent (a link, or null for the plain start). */
    static HomeFragmentActivity open(Intent intent) {
        opened = intent == null
                ? Robolectric.buildActivity(HomeFragmentActivity.class) : Robolectric.buildActivity(HomeFragmentActivity.class, intent);
        HomeFragmentActivity home = opened.setup().get();
        settle(300);
        return home;
    }

    /** A link followed while the home screen that open() gave is in front. */
    static void follow(String link) {
        opened.newIntent(link(link));
        settle(300);
    }

    /** The home screen's "More" tapped: the menu it shows. */
    static PopupMenu openMenu(HomeFragmentActivity home) {
        home.findViewById(R.id.tv_home_more).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** The menu's item tapped, as a member taps it: only a shown one. */
    static void tapMenu(HomeFragmentActivity home, int itemId) {
        PopupMenu menu = openMenu(home);
        MenuItem item = menu.getMenu().findItem(itemId);
        if (!item.isVisible()) {
            throw new AssertionError(item.getTitle() + " is not in the menu");
        }
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        settle(300);
    }

    static void settle(long millis) {
        OffersScreens.settle(millis);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The address the dialog's web view was asked to load. */
    static String loadedUrl(Dialog dialog, int webViewId) {
        return shadowOf((WebView) dialog.findViewById(webViewId)).getLastLoadedUrl();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static List<String> texts(View view) {
        return OffersScreens.texts(view);
    }

    static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The requests of the stand-in, from the index on, whose path ends with the suffix. */
    static List<BackendServer.Recorded> requestsTo(int from, String pathSuffix) {
        List<BackendServer.Recorded> all = AppHost.server().requests();
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : all.subList(from, all.size())) {
            if (r.path().endsWith(pathSuffix)) {
                found.add(r);
            }
        }
        return found;
    }

    static int requestCount() {
        return AppHost.server().requests().size();
    }
}
