/*
 * Drives the password sign-in under Robolectric against a backend server that runs for the whole
 * class. Each test opens the credentials screen from the landing activity, enters a national
 * number and a password, and then checks what the app did against the requests and records on that
 * server. openPasswordFor walks through the phone entry, the switch to the password destination
 * and the login tap. assertSignedInAs checks the home intent, the stored user id and the server's
 * live session. Because the store is shared, the signed-in-elsewhere test removes the flag it
 * causes, so later tests see that session unchanged.
 */
package com.zalmefen.connect.credentials;

import static com.zalmefen.connect.credentials.SignInScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.data.lookup.SessionPrefs;
import backend.Data;
import extras.LoginExtra;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The password of a number linked to an account, from ActivityLanding. */
@RunWith(AppTestRunner.class)
public class PasswordSignInTest {

    /**
     * The server outlives each test, so requests() only counts from the index recorded when a test
     * opens its first screen.
     */
    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    /**
     * Set by openPasswordFor; assertSignedInAs and the tests read its finishing state, so each
     * test must call openPasswordFor first.
     */
    private CredentialsFragmentActivity screen;

    /**
     * Follows the same steps as SignInScreens.signIn up to the login tap, but waits only until a
     * request to a path ending in /sessions is recorded, so replies that end in dialogs can be
     * checked as well.
     */
    private void openPasswordFor(String nationalNumber, String password) {
        screen = openFromLanding();
        type(screen, R.id.etPhoneNo, nationalNumber);
        click(screen, R.id.btnSubmit);
        // Waits for the nav controller to reach passwordFragment before typing into etPassword.
        AppHost.waitFor("the password screen", () -> screenOf(screen) == R.id.passwordFragment);
        type(screen, R.id.etPassword, password);
        click(screen, R.id.btnLogin);
        // A suffix of /sessions also matches /offline/v1/sessions, so this wait is satisfied by
        // either attempt.
        AppHost.waitFor("the sign-in reply", () -> !requests("/sessions").isEmpty());
    }

    /** Home opens with the sign-in extra; the session and the fetched profile are stored. */
    private void assertSignedInAs(String id) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Peeking leaves the intent queued, so getNextStartedActivity below still takes it.
        AppHost.waitFor("the home screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(LoginExtra.class.getName(), false));
        // The credentials screen must have finished as it hands over to home.
        assertTrue(screen.isFinishing());
        assertEquals(id, SessionPrefs.getUserId(app));
        // The token is read from the raw prefs map under session_token, and it must name a session
        // that the server's store holds as live for the same member id.
        String token = (String) SessionPrefs.getAllPrefs(app).get("session_token");
        assertEquals(id, Data.str(Data.liveSession(AppHost.server().store(), token), "member_id"));
        // The profile request follows sign-in, so it is awaited last.
        AppHost.waitFor("the profile", () -> !requests("/get_users/" + id).isEmpty());
    }

    @Test
    public void theRightPasswordSignsInAndOpensHome() {
        // Only the national number is typed; the request carries the picker's country code in
        // front of it, giving +971500000001.
        openPasswordFor("500000001", "Secret#1001");
        assertEquals("+971500000001", requests("/sessions").get(0).params().get("mobile_phone"));
        assertSignedInAs("1001");
    }

    @Test
    public void aSignInWhoseFirstTryFailsIsSentAgainWithItsParametersToTheOfflineAddress() {
        // Only the next /v1/sessions request is answered with 503; the app's retry goes to the
        // offline path and succeeds.
        AppHost.server().failNext("/v1/sessions", 503);
        openPasswordFor("500000001", "Secret#1001");
        assertSignedInAs("1001");
        // The retry must carry the same number and password as the failed first attempt.
        java.util.Map<String, String> retry = requests("/offline/v1/sessions").get(0).params();
        assertEquals("+971500000001", retry.get("mobile_phone"));
        assertEquals("Secret#1001", retry.get("password"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        openPasswordFor("500000002", "not-it");
        // dialogShowing waits until the latest dialog is showing the server's message.
        dialogShowing("The mobile number or password is incorrect.");
        // No user id is stored, and the screen stays open for another try.
        assertNull(SessionPrefs.getUserId(RuntimeEnvironment.getApplication()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signedInElsewhereAsksAndSignsInHereOnYes() {
        // The seeded session of member 1003 on another device is fetched first, so the test can
        // check afterwards that it was ended and can undo that in finally.
        JsonObject other = Data.find(AppHost.server().store(), "sessions", "token", "sess-1003-other-device");
        try {
            openPasswordFor("500000003", "Secret#1003");
            // Here btn_reset_pass is the dialog's confirming button, whatever its id suggests.
            dialogShowing("You are signed in on another device.").findViewById(R.id.btn_reset_pass).performClick();
            AppHost.waitFor("the second sign-in", () -> requests("/sessions").size() == 2);
            // The first attempt goes out with force_login 0 and the confirmed one with 1.
            assertEquals("0", requests("/sessions").get(0).params().get("force_login"));
            assertEquals("1", requests("/sessions").get(1).params().get("force_login"));
            assertSignedInAs("1003");
            assertTrue(Data.flag(other, "ended"));
        } finally {
            // Removing the flag restores the seeded session for later tests in the class, whether
            // this test passes or fails.
            other.remove("ended");
        }
    }

    @Test
    public void anInvitedMemberCanHaveTheInvitationSentAgain() {
        openPasswordFor("500000005", "anything");
        // Confirming with btn_ok asks the app to resend the invitation, which shows up as a
        // /resend_email request and then as a snackbar in the screen's window.
        dialogShowing("We sent an invitation to nadia.fares@example.com.").findViewById(R.id.btn_ok).performClick();
        AppHost.waitFor("the invitation", () -> !requests("/resend_email").isEmpty());
        // texts collects only visible views, so the snackbar text counts only while it is showing.
        AppHost.waitFor("the snackbar", () -> texts(screen.getWindow().getDecorView())
                .contains("We sent the invitation to nadia.fares@example.com again."));
        // The store must hold at least one invitation for member 1005; the loop ORs over every
        // entry, so a single match is enough.
        boolean stored = false;
        for (JsonElement e : Data.list(AppHost.server().store(), "invitations")) {
            stored |= "1005".equals(Data.str(e.getAsJsonObject(), "member_id"));
        }
        assertTrue(stored);
    }
}
