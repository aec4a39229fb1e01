/*
 * Walks a signed-in member through changing the phone number, from the home screen's overflow menu
 * to the confirmation dialog. The member record is taken from the backend store first so the
 * finally block can put the original number back, because the store outlives the test. Checks
 * cover the refusal of a number held by another account, the OTP step, and that the new number
 * ends up in both SessionPrefs and the member record.
 */
package com.zalmefen.connect.credentials;

import static com.zalmefen.connect.credentials.SignInScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import app.data.lookup.SessionPrefs;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * A member signed in from ActivityLanding changes the phone number in
 * UpdateMobileActivity, which the home screen's menu opens.
 */
@RunWith(AppTestRunner.class)
public class ChangeNumberTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    @Test
    public void aNewNumberItsOtpAndTheConfirmChangeTheStoredNumber() {
        JsonObject member = Data.byId(AppHost.server().store(), "members", "1002");
        try {
            signIn("500000002", "Secret#1002");
            Context app = RuntimeEnvironment.getApplication();
            // Sign-in finishes in the background; waiting for the stored mobile number means the
            // session is ready before the home screen opens.
            AppHost.waitFor("the profile", () -> "+971500000002".equals(SessionPrefs.getMobileNo(app)));

            // the home screen's menu opens the change of number
            HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
            home.findViewById(R.id.tv_home_more).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // Calls the popup's item listener directly with the change-number item, as a tap on it
            // would.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_change_number));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Other activities may be queued first, so intents are skipped until
            // UpdateMobileActivity's; when none is left getNextStartedActivity returns null and
            // the loop throws.
            while (!UpdateMobileActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            UpdateMobileActivity screen = Robolectric.buildActivity(UpdateMobileActivity.class, next).setup().get();
            assertEquals(app.getString(R.string.change_phone_number), text(screen, R.id.tvTitle));
            assertEquals("+971", text(screen, R.id.tvCCS));
            EditText number = screen.findViewById(R.id.etPhoneNo);
            // Waits for the country codes to load, seen as a non-empty hint on the number field,
            // before typing.
            AppHost.waitFor("the country codes (the example number as hint)", () -> number.getHint() != null && number.getHint().length() > 0);

            // 500000001 is already linked to another account, so the submit must be refused with
            // the message below.
            type(screen, R.id.etPhoneNo, "500000001");
            click(screen, R.id.btnSubmit);
            AppHost.waitFor("the refusal", () -> text(screen, R.id.tvInvalidNo).equals("This number is already linked to an account."));

            type(screen, R.id.etPhoneNo, "501112233");
            click(screen, R.id.btnSubmit);
            AppHost.waitFor("the OTP screen", () -> screenOf(screen) == R.id.updateMobileOtpFragment);
            // The code is read from the backend's OTP record for the full international number;
            // typing it into the pin field is expected to submit without a button.
            type(screen, R.id.etPin, otpOf("+971501112233").get("code").getAsString());

            dialogShowing("Your mobile number is now +971501112233.").findViewById(R.id.btn_ok).performClick();
            AppHost.waitFor("the end", screen::isFinishing);
            // RESULT_OK is returned only after the dialog is confirmed; the app and the backend
            // record must then agree on the new number.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals("+971501112233", SessionPrefs.getMobileNo(app));
            assertEquals("+971501112233", Data.str(member, "mobile_phone"));
        } finally {
            // Puts back the original number so later tests that sign in as this member still find
            // it.
            member.addProperty("mobile_phone", "+971500000002");
        }
    }
}
