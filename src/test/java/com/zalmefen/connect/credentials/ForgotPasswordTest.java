/*
 * Covers both ways the app sends a password reminder, counting stored reminders for a member
 * before and after to show that exactly one was added. openPasswordFor reaches the password screen
 * by submitting a number that has an account. remindersFor scans the backend's password_reminders
 * list by member id.
 */
package com.zalmefen.connect.credentials;

import static com.zalmefen.connect.credentials.SignInScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The password reminder, from the password screen and from the reset dialog. */
@RunWith(AppTestRunner.class)
public class ForgotPasswordTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    private CredentialsFragmentActivity openPasswordFor(String nationalNumber) {
        CredentialsFragmentActivity screen = openFromLanding();
        type(screen, R.id.etPhoneNo, nationalNumber);
        click(screen, R.id.btnSubmit);
        AppHost.waitFor("the password screen", () -> screenOf(screen) == R.id.passwordFragment);
        return screen;
    }

    /**
     * Counts across the whole list, which keeps entries from earlier tests, so callers compare
     * with a count taken before the action.
     */
    private static int remindersFor(String memberId) {
        int n = 0;
        for (JsonElement e : Data.list(AppHost.server().store(), "password_reminders")) {
            n += memberId.equals(Data.str(e.getAsJsonObject(), "member_id")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void forgotPasswordSendsTheReminderAndShowsItsMessage() {
        CredentialsFragmentActivity screen = openPasswordFor("500000002");
        int before = remindersFor("1002");
        click(screen, R.id.tvForgotPassword);
        AppHost.waitFor("the reminder screen", () -> screenOf(screen) == R.id.forgetPasswordFragment);
        type(screen, R.id.etEmail, "omar.saleh@example.com");
        click(screen, R.id.btnSend);
        Dialog sent = dialogShowing("We sent a password reminder to omar.saleh@example.com.");
        assertEquals(before + 1, remindersFor("1002"));
        sent.findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog is expected to return to the password screen.
        AppHost.waitFor("the password screen again", () -> screenOf(screen) == R.id.passwordFragment);
    }

    @Test
    public void aPasswordToResetOpensTheResetDialogThatSendsTheReminder() {
        CredentialsFragmentActivity screen = openPasswordFor("500000004");
        type(screen, R.id.etPassword, "Secret#1004");
        click(screen, R.id.btnLogin);
        // For this member a login is answered with the reset dialog instead of the home screen,
        // found by its title text.
        Dialog reset = dialogShowing("Reset your password");
        ((EditText) reset.findViewById(R.id.et_email)).setText("karim.aziz@example.com");
        int before = remindersFor("1004");
        reset.findViewById(R.id.btn_reset_pass).performClick();
        // The reminder request goes out in the background after the tap, so the test waits for it
        // to be recorded before looking for the confirmation dialog.
        AppHost.waitFor("the reminder", () -> !requests("/passwords").isEmpty());
        dialogShowing("We sent a password reminder to karim.aziz@example.com.");
        assertEquals(before + 1, remindersFor("1004"));
    }
}
