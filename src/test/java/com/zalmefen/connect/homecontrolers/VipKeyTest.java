/*
 * Exercises the VIP key flow against a backend that AppHost starts once for the class. Each test
 * signs a member in and enters a key, either through the prompt on the home menu or through a
 * link. It then waits for a dialog and checks the request sent to the key path, the dialogs shown
 * and the records the backend store holds. The request count taken in setUp marks where the
 * current test's requests begin, so keyRequests and requestsTo see only the requests made after
 * it. shown picks the last showing dialog of a type, which tells the prompt, spinner, message and
 * confirmation apart while several are stacked.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.accountinfo.VipKeyDialog;
import app.data.lookup.SessionPrefs;
import app.dialog.CheersAcceptDialog;
import app.dialog.ConfirmationDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import backend.BackendServer;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The VIP key: the prompt that the vipkey link opens, and the e-mail activation link. */
@RunWith(AppTestRunner.class)
public class VipKeyTest {

    private Context app;
    /**
     * Request count read before each test; since one server serves the whole class, filtering from
     * this index keeps only the current test's requests.
     */
    private int earlier;

    @BeforeClass
    public static void startServer() {
        // Started once before the first test of the class and stopped after the last.
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        // The app is started afresh for each test, and the returned context is used for prefs,
        // broadcasts and started activities.
        app = AppHost.start();
        earlier = HomeActions.requestCount();
    }

    /** The prompt opened from the home screen's menu, the key typed and sent. */
    private VipKeyDialog typeKey(String member, String key) {
        HomeActions.signIn(app, member);
        // Opens the home screen with no link and taps the VIP key entry of its menu, which shows
        // the prompt.
        HomeActions.tapMenu(HomeActions.open(null), R.id.menu_vip_key);
        // Searches every dialog shown so far for the first prompt; get() throws if the menu showed
        // none.
        VipKeyDialog prompt = (VipKeyDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof VipKeyDialog).findFirst().get();
        ((EditText) prompt.findViewById(R.id.edittext_vip_key)).setText(key);
        // Tapping OK submits the key, and callers wait on a condition for the outcome.
        prompt.findViewById(R.id.textview_popup_ok).performClick();
        // The prompt is returned so tests can check whether it closed or shows an error line.
        return prompt;
    }

    private List<BackendServer.Recorded> keyRequests() {
        // Only requests to the key validation path made since setUp are returned.
        return HomeActions.requestsTo(earlier, "/validate/key");
    }

    private static Dialog shown(Class<?> type) {
        // Keeps dialogs of the given type that are still showing and reduces to the last one in
        // the shown list; null when none is showing, which the waitFor conditions treat as not
        // ready yet.
        return ShadowDialog.getShownDialogs().stream().filter(d -> type.isInstance(d) && d.isShowing())
                .reduce((a, b) -> b).orElse(null);
    }

    private boolean broadcastOutlets() {
        // True if any broadcast sent through the application so far carries the outlets action.
        return shadowOf((Application) app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.zalmefen.hcvmentertainer.outlets".equals(i.getAction()));
    }

    @Test
    public void aKeyTheServerHoldsUnlocksTheMembershipAndLeadsToAllOffers() {
        // member 1002 has given its details: the demographics form (DemographicsDialogTest) doesn't stand before the key
        AppHost.member("1002").addProperty("is_demographics_updated", "1");
        // The server holds this key, so the unlock ends with a confirmation dialog.
        VipKeyDialog prompt = typeKey("1002", "gold-7q4k-2291");
        AppHost.waitFor("the unlock", () -> shown(ConfirmationDialog.class) != null);
        // The first key request of this test carries the signed-in member's id and the key exactly
        // as typed.
        BackendServer.Recorded sent = keyRequests().get(0);
        assertEquals("1002", sent.params().get("customer_id"));
        assertEquals("gold-7q4k-2291", sent.params().get("vip_key"));
        assertFalse(prompt.isShowing());
        // The backend's member record now has the member type, so the key was applied on the
        // server.
        assertEquals("member", Data.str(AppHost.member("1002"), "member_type"));
        Dialog confirmation = shown(ConfirmationDialog.class);
        assertTrue(HomeActions.texts(confirmation).contains("Congratulations!"));
        assertTrue(HomeActions.text(confirmation, R.id.tv_message).startsWith("Your Gold membership is active until"));

        // the profile is fetched again and the offers lists reload
        AppHost.waitFor("the profile", () -> "member".equals(SessionPrefs.getMemberType(app)));
        assertTrue(broadcastOutlets());
        // OK on the confirmation starts a view intent for the all-offers link.
        confirmation.findViewById(R.id.btn_ok).performClick();
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("hcvm://alloffers", next.getDataString());
        // the link is the home screen's own
        assertEquals(HomeFragmentActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void anUnknownOrUsedKeyShowsTheServersMessage() {
        // For an unknown key, the server's text shows both in a message dialog and in the prompt's
        // error line, and the prompt stays open for another try.
        VipKeyDialog prompt = typeKey("1001", "NOPE-0000-0000");
        AppHost.waitFor("the refusal", () -> shown(MessageDialog.class) != null);
        assertEquals("The VIP key NOPE-0000-0000 is not valid.", HomeActions.text(shown(MessageDialog.class), R.id.tv_message));
        assertEquals("The VIP key NOPE-0000-0000 is not valid.", HomeActions.text(prompt, R.id.textview_message_error));
        assertTrue(prompt.isShowing());

        // The first message is dismissed; otherwise the next wait would find it showing and pass
        // before the second refusal arrived.
        shown(MessageDialog.class).dismiss();
        ((EditText) prompt.findViewById(R.id.edittext_vip_key)).setText("GOLD-1A1A-0001");
        prompt.findViewById(R.id.textview_popup_ok).performClick();
        AppHost.waitFor("the second refusal", () -> shown(MessageDialog.class) != null);
        assertEquals("This VIP key has already been used.", HomeActions.text(prompt, R.id.textview_message_error));
        // The backend records this key as used by member 1003 and not the signed-in 1001, which is
        // why it is refused.
        assertEquals("1003", Data.str(Data.find(AppHost.server().store(), "vip_key_codes", "key", "GOLD-1A1A-0001"), "used_by"));
    }

    @Test
    public void anEmptyKeyIsRefusedBeforeAnythingIsSent() {
        // A key of only spaces counts as empty, so the check happens before any request.
        VipKeyDialog prompt = typeKey("1001", "   ");
        // A fixed settle is used rather than a condition, since the point is that no request ever
        // appears.
        HomeActions.settle(500);
        assertEquals(app.getString(R.string.vip_key_required), HomeActions.text(shown(MessageDialog.class), R.id.tv_message));
        assertTrue(prompt.isShowing());
        assertTrue(keyRequests().isEmpty());
    }

    @Test
    public void theSpinnerGoesAwayWhenTheServerFails() {
        // The next call to the key path fails with status 422.
        AppHost.server().failNext("/validate/key", 422);
        VipKeyDialog prompt = typeKey("1001", "GOLD-8W2M-5530");
        // Checked right after submit with no waiting, while the request is still pending.
        assertTrue(shown(LoadingDialog.class) != null);
        AppHost.waitFor("the error", () -> !HomeActions.text(prompt, R.id.textview_message_error).isEmpty());
        assertEquals("Simulated failure 422", HomeActions.text(prompt, R.id.textview_message_error));
        assertNull(shown(LoadingDialog.class));
        // The failed request left the key unused in the backend store.
        assertNull(Data.str(Data.find(AppHost.server().store(), "vip_key_codes", "key", "GOLD-8W2M-5530"), "used_by"));
    }

    @Test
    public void aCheersKeyAsksForTheTermsFirstThenUnlocks() {
        HomeActions.signIn(app, "1001");
        // The link's key fills the prompt; the 1600 ms settle below lets the automatic send go
        // out.
        HomeActions.open(HomeActions.link("hcvm://vipkey?key=CHEERS-3H7P-1184"));
        // a key in the link is sent by itself
        HomeActions.settle(1600);
        // A cheers key is not applied at first: the server asks for the terms, the first request
        // has no agreement flag and the key stays unused.
        AppHost.waitFor("the terms", () -> shown(CheersAcceptDialog.class) != null);
        assertNull(keyRequests().get(0).params().get("is_cheers_condition_agreed"));
        assertNull(Data.str(Data.find(AppHost.server().store(), "vip_key_codes", "key", "CHEERS-3H7P-1184"), "used_by"));

        // the member's birth date stands in the terms; accepting them sends the key again
        Dialog terms = shown(CheersAcceptDialog.class);
        assertTrue(HomeActions.text(terms, R.id.tv_cheers_date).contains("14/03/1990"));
        ((android.widget.CheckBox) terms.findViewById(R.id.checkbox_accept_cheers)).setChecked(true);
        // Submitting with the box ticked sends a second key request with the agreement flag set to
        // 1, after which the member record owns cheers.
        terms.findViewById(R.id.btn_submit_cheers).performClick();
        AppHost.waitFor("the unlock", () -> shown(ConfirmationDialog.class) != null);
        assertEquals("1", keyRequests().get(1).params().get("is_cheers_condition_agreed"));
        assertTrue(Data.flag(AppHost.member("1001"), "own_cheers"));
    }

    @Test
    public void aLinkKeyIsNotSentOnceThePromptIsCancelled() {
        HomeActions.signIn(app, "1001");
        HomeActions.open(HomeActions.link("hcvm://vipkey?key=CHEERS-3H7P-1184"));
        // The prompt opened by the link is taken while still showing, and cancelling it must stop
        // the automatic send.
        VipKeyDialog prompt = (VipKeyDialog) shown(VipKeyDialog.class);
        prompt.findViewById(R.id.tv_header_cancel).performClick();
        // Waits past the time the link key would be sent, then for the app to go quiet, before
        // checking that no key request was made.
        HomeActions.settle(1600);
        AppHost.waitForQuiet();
        assertFalse(prompt.isShowing());
        assertTrue(keyRequests().isEmpty());
    }

    @Test
    public void theActivationLinkUnlocksTheMembershipItWasSentFor() {
        HomeActions.signIn(app, "1002");
        HomeActions.open(HomeActions.link("hcvm://activate?key=ACTV-5R9T-0427"));
        AppHost.waitFor("the activation", () -> shown(ConfirmationDialog.class) != null);
        // The activation link posts to a different path than the prompt does, sending the member's
        // email and a branch-activation flag.
        BackendServer.Recorded sent = HomeActions.requestsTo(earlier, "/validates").get(0);
        assertEquals("omar.saleh@example.com", sent.params().get("email"));
        assertEquals("true", sent.params().get("using_branch_activation"));
        assertTrue(HomeActions.text(shown(ConfirmationDialog.class), R.id.tv_message).startsWith("Your Gold membership is active"));
        assertTrue(broadcastOutlets());

        // the same link again: the server's message
        shown(ConfirmationDialog.class).dismiss();
        // Opening the same link a second time gets the server's refusal in a message dialog.
        HomeActions.open(HomeActions.link("hcvm://activate?key=ACTV-5R9T-0427"));
        AppHost.waitFor("the refusal", () -> shown(MessageDialog.class) != null);
        assertEquals("You have already added this VIP key.", HomeActions.text(shown(MessageDialog.class), R.id.tv_message));
    }
}
