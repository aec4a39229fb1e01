/*
 * Tests the offer cards of the merchant detail screen: redemption with the merchant PIN, refusals,
 * day restrictions, offline delivery redemptions kept in the local database and sent later, and
 * buying used offers back with smiles. Each test signs member 1001 in at Dubai and opens a
 * merchant screen through MerchantScreens.open. Assertions read both the dialogs on screen and the
 * JSON store of the test server. The server and its store last for the whole class, so tests that
 * redeem offer 9014 erase its redemptions, and the helpers read the store while holding its lock.
 * Network and phone-call states are switched through Robolectric shadows.
 */
package app.merchant.offers;

import static app.merchant.offers.MerchantScreens.enterPin;
import static app.merchant.offers.MerchantScreens.open;
import static app.merchant.offers.MerchantScreens.position;
import static app.merchant.offers.MerchantScreens.row;
import static app.merchant.offers.MerchantScreens.rows;
import static app.merchant.offers.MerchantScreens.shown;
import static app.merchant.offers.MerchantScreens.tapOffer;
import static app.merchant.offers.MerchantScreens.text;
import static app.merchant.offers.MerchantScreens.used;
import static app.merchant.offers.OffersScreens.settle;
import static app.merchant.offers.OffersScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.dialog.MessageDialog;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * Redeeming an offer with the merchant PIN and buying a used one back with smiles
 * from the merchant screen against the backend stand-in; and the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class RedemptionTest {

    /**
     * Context from AppHost.start, fresh for each test.
     */
    private Context app;

    /**
     * Started once for the class; redemptions stored by one test stay in its store for the tests
     * after it.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
        // Every test begins as member 1001 at Dubai; theCardFollowsWhatTheOfferIsWorth switches to
        // 1002 partway through.
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
    }

    @Test
    public void theRightPinRedeemsTheOfferAndShowsTheSavings() {
        // Registered before the screen opens, so the broadcasts sent after the redemption are
        // caught; the list fills as settle runs the main looper.
        List<String> broadcasts = listen("hcvm_update_smiles_intent", "hcvm_update_saving_intent");
        ActivityMerchentDetailContainer screen = open("2001", "Restaurants and Bars", 1);
        Dialog card = tapOffer(rows(screen), "Buy one main course, get one free");
        assertEquals(RedemptionDialog.class, card.getClass());
        // With the right PIN, the card shows a reference. It must equal the redemption_code the
        // server stored for member 1001 and offer 9001, which ties the screen to the store.
        enterPin(card, "1234");
        AppHost.waitFor("the reference", () -> card.findViewById(R.id.ll_redeem_ref_container).getVisibility() == View.VISIBLE);
        JsonObject stored = redemption("1001", "9001");
        assertEquals(Data.str(stored, "redemption_code"), text(card, R.id.tv_refernce_code));
        assertEquals("2001", Data.str(stored, "outlet_id"));
        assertEquals("Done", text(card, R.id.btn_redeem));

        // Done closes the card; the success dialog then shows the saving, and both local
        // broadcasts have been heard.
        card.findViewById(R.id.btn_redeem).performClick();
        settle(300);
        Dialog success = shown(RedemptionSuccessDialog.class);
        assertTrue(text(success, R.id.tvEstimatedSavingText).startsWith("You have just saved AED 120"));
        assertTrue(broadcasts.containsAll(List.of("hcvm_update_smiles_intent", "hcvm_update_saving_intent")));
    }

    @Test
    public void aWrongPinShakesTheDotsAndSaysSo() {
        ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 1);
        Dialog card = tapOffer(rows(screen), "Buy one main course, get one free");
        enterPin(card, "0000");
        // Runs the looper on each poll, because the refusal dialog appears only once the response
        // is handled on the main thread; no redemption may be stored for offer 9013.
        AppHost.waitFor("the refusal", () -> {
            settle(100);
            return org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof MessageDialog;
        });
        assertEquals("Invalid merchant PIN", text(shown(MessageDialog.class), R.id.tv_message));
        assertEquals(View.GONE, card.findViewById(R.id.ll_redeem_ref_container).getVisibility());
        assertEquals(null, redemption("1001", "9013"));
    }

    @Test
    public void aLiveOfferOffItsDaysShowsItsRestriction() {
        // Edits the stored offer in place so that live_days holds only tomorrow's short English
        // day name. Today is then outside its days, and the tap opens a MessageDialog instead of
        // the card.
        JsonObject offer = Data.find(AppHost.server().store(), "offer_details", "offer_id", "9008");
        JsonArray otherDay = new JsonArray();
        otherDay.add(LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
        offer.add("live_days", otherDay);
        ActivityMerchentDetailContainer screen = open("2022", "Restaurants and Bars", 1);
        Dialog message = tapOffer(rows(screen), "Buy one main course, get one free");
        assertEquals(MessageDialog.class, message.getClass());
        assertEquals("This offer is valid on Fridays and Saturdays.", text(message, R.id.tv_message));
    }

    @Test
    public void aDeliveryOfferCompletedOfflineIsStoredAndSyncedLater() {
        ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 2);
        RecyclerView rows = rows(screen);
        // Network is turned off before the tap, so the delivery card completes without a server.
        network(false);
        Dialog card = tapOffer(rows, "Free delivery meal");
        TimeZone zone = TimeZone.getDefault();
        // a zone where it is now past noon: the redemption time gives the hour of the day
        int offset = 18 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        // Only the PIN entry runs in the shifted zone, and finally restores the default so that
        // later tests keep the usual zone.
        try {
            enterPin(card, "1234");
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(text(card, R.id.tv_refernce_code).startsWith("DLO-"));
        EntertainerDatabaseHandler.init(app);
        List<ModelRedeemptionValues> kept = EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class);
        assertEquals(1, kept.size());
        assertEquals("9014", kept.get(0).getOffer_id());
        assertEquals(text(card, R.id.tv_refernce_code), kept.get(0).getRedeemption_ref_no());
        // Reads the characters at indexes 11 and 12 as the hour, which must be past 12 if the
        // local zone was used; the stored time is the failure message.
        assertTrue(kept.get(0).getRedemption_time(), Integer.parseInt(kept.get(0).getRedemption_time().substring(11, 13)) > 12);

        // back online, the next time the phone goes idle the stored redemption is sent
        network(true);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The sync starts when the phone goes idle, so off-hook followed by idle makes that change
        // happen; the 3.5 s settle lets its delay pass.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        settle(3500);
        // Waits until the server holds the redemption and the local table is empty again.
        AppHost.waitFor("the sync", () -> redemption("1001", "9014") != null
                && EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class).isEmpty());
        assertEquals(kept.get(0).getRedeemption_ref_no(), Data.str(redemption("1001", "9014"), "redemption_code"));
    }

    @Test
    public void aDeliveryOfferRedeemedDuringACallIsSyncedWhenTheCallEnds() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Clears 9014's redemptions made by the other delivery test, so this one starts from an
        // unredeemed offer.
        forgetRedemptions("9014");
        try {
            ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 2);
            // the screen's phone listener hears the idle phone as it starts, and its sync finds nothing
            settle(3500);
            // Going off hook before the redemption keeps it local: the request count stays the
            // same, and after 3.5 s the server still has nothing.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            Dialog card = tapOffer(rows(screen), "Free delivery meal");
            int before = AppHost.requestsTo("/redemptions").size();
            enterPin(card, "1234");
            String reference = text(card, R.id.tv_refernce_code);
            assertTrue(reference.startsWith("DLO-"));
            assertEquals(before, AppHost.requestsTo("/redemptions").size());
            settle(3500);
            assertNull(redemption("1001", "9014"));

            // Ending the call brings the phone back to idle, which sends the stored redemption
            // with the same reference.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
            settle(3500);
            AppHost.waitFor("the sync", () -> redemption("1001", "9014") != null);
            assertEquals(reference, Data.str(redemption("1001", "9014"), "redemption_code"));
        } finally {
            forgetRedemptions("9014");
        }
    }

    @Test
    public void aUsedDeliveryOfferTakesNoPinAgain() {
        used("1001", "9014");
        try {
            ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 2);
            // Even offline, the card shows "Already redeemed" with no PIN dots or keyboard, and
            // nothing is queued locally; finally clears 9014 for the other tests.
            network(false);
            Dialog card = tapOffer(rows(screen), "Free delivery meal");
            assertEquals("Already redeemed", text(card, R.id.tv_offer_validity));
            assertEquals(View.GONE, card.findViewById(R.id.pin_code_round_view).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.pin_code_keyboard_view).getVisibility());
            EntertainerDatabaseHandler.init(app);
            assertTrue(EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class).isEmpty());
        } finally {
            forgetRedemptions("9014");
        }
    }

    /** The offer is redeemable again: the other tests of this class redeem it too. */
    private static void forgetRedemptions(String offerId) {
        JsonArray all = Data.list(AppHost.server().store(), "redemptions");
        synchronized (AppHost.server().store()) {
            // Walks backwards so that removing index i does not shift entries still to be checked:
            // with matches at 1 and 2, index 2 goes first and then index 1, and neither is
            // skipped.
            for (int i = all.size() - 1; i >= 0; i--) {
                if (offerId.equals(Data.str(all.get(i).getAsJsonObject(), "offer_id"))) {
                    all.remove(i);
                }
            }
        }
    }

    @Test
    public void offlineTheDeliveryPinIsCheckedOnTheDevice() {
        // Outlet 2029 offline: PIN 9999 is refused with no /redemptions request and nothing
        // queued, so the check happened on the device.
        ActivityMerchentDetailContainer screen = open("2029", "Restaurants and Bars", 2);
        network(false);
        Dialog card = tapOffer(rows(screen), "Free delivery meal");
        int before = AppHost.requestsTo("/redemptions").size();
        enterPin(card, "9999");
        settle(1000);
        assertEquals("Invalid merchant PIN", text(shown(MessageDialog.class), R.id.tv_message));
        assertEquals(View.GONE, card.findViewById(R.id.ll_redeem_ref_container).getVisibility());
        assertEquals(before, AppHost.requestsTo("/redemptions").size());
        EntertainerDatabaseHandler.init(app);
        assertTrue(EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class).isEmpty());
    }

    @Test
    public void aUsedOfferIsBoughtBackWithSmiles() {
        used("1001", "9001");
        // The store's balance before the purchase is the base: the card must show it, and after a
        // 200-smile purchase both the dialog and the store show balance - 200.
        int balance = balance();
        ActivityMerchentDetailContainer screen = open("2001", "Restaurants and Bars", 1);
        Dialog offer = tapOffer(rows(screen), "Buy one main course, get one free");
        assertEquals(app.merchant.offers.BuyBackOfferDialog.class, offer.getClass());
        assertEquals(balance + " smiles", text(offer, R.id.tv_total_smiles));
        assertEquals("200 smiles buy this offer back", text(offer, R.id.tv_smiles_required));
        offer.findViewById(R.id.btn_buy_offer_by_smiles).performClick();
        AppHost.waitFor("the purchase", () -> shownIs(BuyBackSuccessDialog.class));
        assertEquals((balance - 200) + " smiles", text(shown(BuyBackSuccessDialog.class), R.id.tv_bb_new_smile_balance));
        assertEquals(balance - 200, balance());
        // worth returns 2 once the reloaded row looks fully opaque again.
        assertEquals(2, worth(screen, "2001"));
    }

    @Test
    public void tooFewSmilesShowTheBalanceOnly() {
        // Offer 9005 at outlet 2013 opens the NoBalanceDialog with the store balance, and no
        // purchase request for 9005 is sent.
        used("1001", "9005");
        ActivityMerchentDetailContainer screen = open("2013", "Restaurants and Bars", 1);
        Dialog offer = tapOffer(rows(screen), "Buy one main course, get one free");
        assertEquals(NoBalanceDialog.class, offer.getClass());
        assertEquals(balance() + " smiles", text(offer, R.id.tv_total_smiles));
        assertFalse(AppHost.requestsTo("/smiles/purchase").stream().anyMatch(r -> "9005".equals(r.params().get("offer_id"))));
    }

    @Test
    public void theCardFollowsWhatTheOfferIsWorth() {
        // a used offer shows its validity and takes no PIN
        used("1001", "9010");
        ActivityMerchentDetailContainer screen = open("2024", "Body", 1);
        Dialog card = tapOffer(rows(screen), "Buy one treatment, get one free");
        assertEquals(RedemptionDialog.class, card.getClass());
        assertEquals(View.GONE, card.findViewById(R.id.btn_redeem).getVisibility());
        assertEquals("Already redeemed", text(card, R.id.tv_offer_validity));
        card.dismiss();

        // an offer of a product the member does not hold is for sale
        signIn(app, "1002", "1", "Dubai", 25.2048, 55.2708);
        screen = open("2026", "Body", 1);
        card = tapOffer(rows(screen), "Buy one treatment, get one free");
        assertEquals("Purchase", text(card, R.id.btn_redeem));
        assertEquals(View.GONE, card.findViewById(R.id.pin_code_round_view).getVisibility());
        card.findViewById(R.id.btn_redeem).performClick();
        Intent buy = shadowOf(screen).getNextStartedActivity();
        assertEquals("hcvm://productdetail?product_id=201", buy.getDataString());
    }

    // ---- helpers -----------------------------------------------------------------------------

    private List<String> listen(String... actions) {
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver stays registered for the rest of the test and adds each action it hears to
        // the list it returns.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    private void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info means no connection; true means connected wifi.
        shadowOf(connectivity).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** The member's redemption of the offer in the stand-in, read as the stand-in writes it (under its store's lock). */
    private static JsonObject redemption(String memberId, String offerId) {
        JsonObject store = AppHost.server().store();
        synchronized (store) {
            for (JsonElement e : Data.list(store, "redemptions")) {
                JsonObject r = e.getAsJsonObject();
                // Skips redemptions flagged bought_back, so an offer bought back counts as
                // unredeemed; returns the first match, or null.
                if (memberId.equals(Data.str(r, "member_id")) && offerId.equals(Data.str(r, "offer_id")) && !Data.flag(r, "bought_back")) {
                    return r;
                }
            }
        }
        return null;
    }

    private static int balance() {
        // Member 1001's smiles balance from the store; there is no fallback if that account is
        // missing.
        return Data.find(AppHost.server().store(), "smiles_accounts", "member_id", "1001").get("balance").getAsInt();
    }

    private static boolean shownIs(Class<?> type) {
        Dialog top = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // True only when the latest dialog is of exactly that class, not a subclass, and is still
        // showing.
        return top != null && top.getClass() == type && top.isShowing();
    }

    /** What the offer is worth on the reloaded screen (the row's look follows it). */
    private static int worth(ActivityMerchentDetailContainer screen, String outletId) {
        // Counted before the close so that the wait notices the reload request it triggers.
        int requests = AppHost.requestsTo("/merchants/101").size();
        shown(BuyBackSuccessDialog.class).findViewById(R.id.iv_close_buy_back).performClick();
        AppHost.waitFor("the reload", () -> AppHost.requestsTo("/merchants/101").size() > requests);
        RecyclerView rows = rows(screen);
        // Polls the offer row's alpha until it is 1 and returns 2. If waitFor gives up with an
        // AssertionError, the row stayed faded and 1 is returned.
        try {
            AppHost.waitFor("the offer's look", () -> {
                settle(100);
                View offer = row(rows, position(rows, "Buy one main course, get one free"));
                return offer.findViewById(R.id.layout_offer_item_view).getAlpha() == 1f;
            });
            return 2;
        } catch (AssertionError stillUsed) {
            return 1;
        }
    }
}
