package com.zalmefen.connect.credentials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer;
import testhost.AppHost;

/** What the sign-in tests do as the user and as the host: open the screens, type, read them. */
final class SignInScreens {

    /** How many requests the stand-in had seen when the test opened its first screen. */
    private static int firstRequest;

    private SignInScreens() {
    }

    /** Starts the app at ActivityLanding (signed out) and opens the screen it asks for. */
    static CredentialsFragmentActivity openFromLanding() {
        Context app = AppHost.start();
        firstRequest = AppHost.server().requests().size();
        Robolectric.buildActivity(ActivityLanding.class).setup();
        CredentialsFragmentActivity screen = (CredentialsFragmentActivity) openNext(CredentialsFragmentActivity.class);
        // the session's config sync says whether captcha is on; the country codes fill the picker
        AppHost.waitFor("the config sync", () -> AppPrefs.getString(app, "is_captcha_verification_enable") != null);
        AppHost.waitFor("the country codes", () -> text(screen, R.id.tvCCS).length() > 0);
        return screen;
    }

    /** Signs in through the screens (already-linked number, password) and returns the home Intent. */
    static Intent signIn(String nationalNumber, String password) {
        CredentialsFragmentActivity screen = openFromLanding();
        type(screen, R.id.etPhoneNo, nationalNumber);
        click(screen, R.id.btnSubmit);
        AppHost.waitFor("the password screen", () -> screenOf(screen) == R.id.passwordFragment);
        type(screen, R.id.etPassword, password);
        click(screen, R.id.btnLogin);
        AppHost.waitFor("the home screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The host's part: starts the Activity that the app asked for last, as Android would. */
    static Activity openNext(Class<? extends Activity> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static NavController nav(FragmentActivity activity) {
        return NavHostFragment.findNavController(
                activity.getSupportFragmentManager().findFragmentById(R.id.nav_host));
    }

    static int screenOf(FragmentActivity activity) {
        return nav(activity).getCurrentDestination().getId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        AppHost.waitFor("typing", () -> true);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog on top, once it shows that text. */
    static Dialog dialogShowing(String text) {
        AppHost.waitFor("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The requests this test's app sent to a path ending so, in order. */
    static List<BackendServer.Recorded> requests(String pathEnd) {
        List<BackendServer.Recorded> all = AppHost.server().requests();
        return all.subList(firstRequest, all.size()).stream().filter(r -> r.path().endsWith(pathEnd))
                .collect(Collectors.toList());
    }

    /** What the stand-in keeps about the last OTP it sent to that number. */
    static JsonObject otpOf(String number) {
        JsonObject otp = null;
        for (JsonElement e : AppHost.server().store().getAsJsonArray("otps")) {
            if (number.equals(e.getAsJsonObject().get("number").getAsString())) {
                otp = e.getAsJsonObject();
            }
        }
        return otp;
    }
}
