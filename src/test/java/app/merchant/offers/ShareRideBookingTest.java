/*
 * Drives the merchant detail screen through Robolectric against the local backend, which is
 * started once per class, with member 1001 signed in again before each test. The sharing tests
 * read the backend's stored shares to work out the yearly quota left on the share button, and to
 * check what a send recorded. The ride tests hold back the estimate requests bound for outside
 * addresses and answer them by hand. They then inspect the intent that the ride row starts, which
 * depends on whether the ride app's package is installed. The booking test fills the hotel enquiry
 * form through the pick, type and date helpers and checks the enquiry the backend stored.
 */
package app.merchant.offers;

import static app.merchant.offers.MerchantScreens.open;
import static app.merchant.offers.MerchantScreens.position;
import static app.merchant.offers.MerchantScreens.row;
import static app.merchant.offers.MerchantScreens.rows;
import static app.merchant.offers.MerchantScreens.shown;
import static app.merchant.offers.MerchantScreens.tapIn;
import static app.merchant.offers.MerchantScreens.text;
import static app.merchant.offers.OffersScreens.settle;
import static app.merchant.offers.OffersScreens.signIn;
import static app.merchant.offers.OffersScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.dialog.BookingRequestDialog;
import app.dialog.CareemTimePickerDialog;
import app.dialog.ConfirmShareDialog;
import app.dialog.ConfirmationDialog;
import app.dialog.ItemSelectionDialog;
import app.dialog.MessageDialog;
import app.dialog.ShareOffersDialog;
import backend.BackendServer;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * Sharing offers by e-mail, a ride to the outlet and a hotel booking
 * request, from the merchant screen against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class ShareRideBookingTest {

    /**
     * Application context returned by AppHost.start before every test; used for string resources,
     * the package manager and the location service.
     */
    private Context app;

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
        // Every test runs as member 1001, the same member whose shares sharedSoFar counts.
        signIn(app, "1001", "2", "Abu Dhabi", 24.4539, 54.3773);
    }

    @Test
    public void offersAreSharedByEmailAndABadAddressIsRefused() {
        ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 2);
        RecyclerView rows = rows(screen);
        tapIn(rows, 0, R.id.iv_ping_merchant_delivery);
        Button share = screen.findViewById(R.id.btn_ping_offers);
        // The yearly quota is 5, the value the quota test restores in its finally block. The count
        // left is derived from the stored shares, so the label check holds however many offers
        // this member has already shared. For example, with 2 already shared the label reads
        // "Share offers (3 left)", and after one offer is picked it reads "Share 1 offer (2
        // left)".
        int left = 5 - sharedSoFar();
        assertEquals("Share offers (" + left + " left)", share.getText().toString());
        tapRow(rows, position(rows, "Free delivery meal"));
        assertEquals("Share 1 offer (" + (left - 1) + " left)", share.getText().toString());
        share.performClick();
        settle(300);
        Dialog form = shown(ShareOffersDialog.class);

        ((EditText) form.findViewById(R.id.et_share_email)).setText("not-an-email");
        form.findViewById(R.id.btn_send).performClick();
        settle(100);
        assertEquals(app.getString(R.string.enter_valid_email), text(shown(MessageDialog.class), R.id.tv_message));
        // The message is dismissed so the retry clicks the form's button rather than acting behind
        // the message.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) form.findViewById(R.id.et_share_email)).setText("omar.saleh@example.com");
        form.findViewById(R.id.btn_send).performClick();
        settle(100);
        shown(ConfirmShareDialog.class).findViewById(R.id.btn_confirm_share).performClick();
        // The send reply arrives asynchronously, so the test polls until the newest dialog is the
        // confirmation instead of asserting straight away.
        AppHost.waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
        assertEquals("Your offer was sent to omar.saleh@example.com.", text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        JsonObject sent = lastShare();
        // The backend resolved the typed address to member 1002 and stored offer 9014, the "Free
        // delivery meal" row picked above.
        assertEquals("1002", Data.str(sent, "to_member_id"));
        assertEquals("9014", Data.str(sent.getAsJsonArray("offers").get(0).getAsJsonObject(), "offer_id"));
        
    }

    @Test
    public void theServerTakesNoMoreOffersThanTheQuotaLeaves() {
        // This is the live settings object inside the backend's store, so changing it alters the
        // server's quota directly. The finally block puts back 5 so later tests see the usual
        // quota.
        JsonObject settings = AppHost.server().store().getAsJsonObject("sharing_settings");
        try {
            ActivityMerchentDetailContainer screen = open("2029", "Restaurants and Bars", 2);
            RecyclerView rows = rows(screen);
            tapIn(rows, 0, R.id.iv_ping_merchant_delivery);
            tapRow(rows, position(rows, "Free delivery meal"));
            // meanwhile the year's quota was used up elsewhere
            settings.addProperty("max_shares_per_year", sharedSoFar());
            // Snapshots of the shared count and of the number of send requests. The wait below
            // uses them to spot the new request, and the assertion uses them to prove nothing more
            // was stored.
            int shared = sharedSoFar();
            int sent = AppHost.requestsTo("/sharing/send").size();
            screen.findViewById(R.id.btn_ping_offers).performClick();
            settle(300);
            ((EditText) shown(ShareOffersDialog.class).findViewById(R.id.et_share_email)).setText("sara.nasser@example.com");
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_send).performClick();
            settle(100);
            shown(ConfirmShareDialog.class).findViewById(R.id.btn_confirm_share).performClick();
            // settle runs inside the poll so the response is processed between checks. The wait
            // ends only once a new send request reached the server and the screen has reacted by
            // hiding the share button.
            AppHost.waitFor("the answer", () -> {
                settle(100);
                return AppHost.requestsTo("/sharing/send").size() > sent
                        && screen.findViewById(R.id.btn_ping_offers).getVisibility() == android.view.View.GONE;
            });
            // An unchanged count means the server stored none of the offers, because the quota had
            // no room left.
            assertEquals(shared, sharedSoFar());
            assertEquals(android.view.View.GONE, screen.findViewById(R.id.btn_ping_offers).getVisibility());
        } finally {
            settings.addProperty("max_shares_per_year", 5);
        }
    }

    @Test
    public void oneRideOpensTheRideAppOrItsStorePage() throws Exception {
        // Rides are switched on and GPS enabled before the screen is opened.
        rides();
        ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 1);
        // An eta of 180 seconds is shown as "in 3 min". The price row shows the fixed estimate
        // that answerRides returns.
        answerRides("{\"times\":[{\"display_name\":\"Go\",\"eta\":180,\"product_id\":\"11\"}]}");
        RecyclerView rows = rows(screen);
        assertEquals("in 3 min", text(row(rows, 0), R.id.tv_uber_time));
        assertEquals("AED 25-30", text(row(rows, 0), R.id.tv_uber_price));

        tapIn(rows, 0, R.id.ll_uber_booking);
        // The ride app is not installed yet, so the tap opens its store page, built from the app's
        // package name.
        assertEquals("market://details?id=com.careem.acma", shadowOf(screen).getNextStartedActivity().getDataString());

        PackageInfo careem = new PackageInfo();
        careem.packageName = "com.careem.acma";
        // Installing the package in the shadow package manager makes the same tap start the app's
        // own link instead.
        shadowOf(app.getPackageManager()).installPackage(careem);
        tapIn(rows, 0, R.id.ll_uber_booking);
        String ride = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(ride, ride.startsWith("careem://?client_id=" + BackendServer.CAREEM_TOKEN + "&action=setPickup"));
        // The dropoff is the outlet's coordinates and nickname, and the product id comes from the
        // single estimate.
        assertTrue(ride, ride.contains("&dropoff[latitude]=24.41746&dropoff[longitude]=54.38803&product_id=11&dropoff[nickname]=Corniche"));
    }

    @Test
    public void severalRidesAreChosenFromAList() throws Exception {
        rides();
        PackageInfo careem = new PackageInfo();
        careem.packageName = "com.careem.acma";
        shadowOf(app.getPackageManager()).installPackage(careem);
        ActivityMerchentDetailContainer screen = open("2029", "Restaurants and Bars", 1);
        // Two products arrive with Business listed first. The row shows the shortest eta, Go's 120
        // seconds, as "in 2 min".
        answerRides("{\"times\":[{\"display_name\":\"Business\",\"eta\":600,\"product_id\":\"12\"},"
                + "{\"display_name\":\"Go\",\"eta\":120,\"product_id\":\"11\"}]}");
        RecyclerView rows = rows(screen);
        assertEquals("in 2 min", text(row(rows, 0), R.id.tv_uber_time));
        tapIn(rows, 0, R.id.ll_uber_booking);
        Dialog picker = shown(CareemTimePickerDialog.class);
        ListView times = picker.findViewById(R.id.listview_careem_times);
        // Index 1 of the picker reads "10 Min", which is Business's 600 seconds, so the picker
        // lists the shortest eta first. Clicking that item therefore books product 12.
        assertEquals("10 Min", text(times.getAdapter().getView(1, null, times), R.id.tv_time));
        shadowOf(times).performItemClick(1);
        String ride = shadowOf(screen).getNextStartedActivity().getDataString();
        assertTrue(ride, ride.contains("&product_id=12&"));
    }

    @Test
    public void aHotelBookingRequestIsSent() {
        ActivityMerchentDetailContainer screen = open("2032", "Travel", 1);
        RecyclerView rows = rows(screen);
        tapIn(rows, 0, R.id.iv_email_merchant);
        Dialog form = shown(BookingRequestDialog.class);
        // Salutation item 1 is stored as "Mrs", as the assertion below checks.
        pick(form, R.id.tv_salutions, 1);
        type(form, R.id.etfname_text, "Lina");
        type(form, R.id.etlast_name_text, "Haddad");
        type(form, R.id.etemail_text, "lina.haddad@example.com");
        type(form, R.id.etmobile_text, "+971500000001");
        // Check-in is set 10 days ahead and check-out 12 days ahead, both relative to today, so
        // the stay is always in the future.
        date(form, R.id.tvhotal_check_in_text, 10);
        date(form, R.id.tvhotal_check_out_text, 12);
        pick(form, R.id.tvno_of_room_text, 0);
        // Adults item 1 together with children item 0 gives the stored guest count of "2".
        pick(form, R.id.tvno_of_guest_adults_text, 1);
        pick(form, R.id.tvno_of_guest_children_text, 0);
        // a country kept with Done stays when the list is opened again and cancelled
        AppHost.waitFor("the countries", () -> text(form, R.id.tvcountry_text).length() > 2);
        form.findViewById(R.id.tvcountry_text).performClick();
        // The second tap on the country field is expected to show this same dialog again, because
        // cancel is pressed through the kept `countries` reference.
        Dialog countries = ShadowDialog.getLatestDialog();
        shadowOf((ListView) countries.findViewById(R.id.listview_countries)).performItemClick(3);
        countries.findViewById(R.id.btn_done).performClick();
        String country = text(form, R.id.tvcountry_text);
        form.findViewById(R.id.tvcountry_text).performClick();
        countries.findViewById(R.id.btn_cancal).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        AppHost.waitFor("the answer", () -> ShadowDialog.getLatestDialog() instanceof ConfirmationDialog);
        assertEquals("Thank you. Thames Hotel will reply to lina.haddad@example.com.", text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        // The first stored enquiry is read, so this test expects to be the first to store one.
        JsonElement stored = Data.list(AppHost.server().store(), "hotel_enquiries").get(0);
        assertEquals("2032", Data.str(stored.getAsJsonObject(), "outlet_id"));
        assertEquals("Mrs", Data.str(stored.getAsJsonObject(), "salutation"));
        assertEquals("2", Data.str(stored.getAsJsonObject(), "number_of_guests"));
        // The country saved with Done survives the later Cancel.
        assertEquals(country, Data.str(stored.getAsJsonObject(), "country"));
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Rides are offered at the location, the phone knows where it is and location is on. */
    private void rides() {
        // Stored setting that turns rides on for the current location.
        SettingsPrefs.putInt3("is_careen_enabled_for_location", 1);
        // Enables the GPS provider in the shadow location manager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The ride estimates' addresses are the ride company's own (no setting points them here): their
     * requests were kept from leaving; the time estimate gets the reply given, the price one a fixed
     * price.
     */
    private static void answerRides(String times) throws Exception {
        // The time request must carry the ride token as its Authorization header. It is answered
        // before the price request, with a settle after each so the screen processes each reply.
        Request<?> time = outside("/v1/estimates/time");
        assertEquals(BackendServer.CAREEM_TOKEN, time.getHeaders().get("Authorization"));
        AppHost.answer(time, times);
        settle(300);
        AppHost.answer(outside("/v1/estimates/price"), "{\"estimate\":\"AED 25-30\"}");
        settle(300);
    }

    private static Request<?> outside(String path) {
        // Waits until any held outside request matches the path. Then reduce((a, b) -> b) picks
        // the latest match, so a repeated request yields its newest copy, and get() cannot be
        // empty after the wait.
        AppHost.waitFor(path, () -> AppHost.outsideRequests().stream().anyMatch(r -> r.getUrl().contains(path)));
        return AppHost.outsideRequests().stream().filter(r -> r.getUrl().contains(path)).reduce((a, b) -> b).get();
    }

    /** The offers the member shared so far. */
    private static int sharedSoFar() {
        int count = 0;
        // Sums the sizes of the offers arrays, so it counts offers rather than share requests. For
        // example, shares of 1 and 2 offers give 3.
        for (JsonElement e : Data.list(AppHost.server().store(), "shares")) {
            if ("1001".equals(Data.str(e.getAsJsonObject(), "from_member_id"))) {
                count += e.getAsJsonObject().getAsJsonArray("offers").size();
            }
        }
        return count;
    }

    private static JsonObject lastShare() {
        com.google.gson.JsonArray shares = Data.list(AppHost.server().store(), "shares");
        // The last element of the list is the most recent share.
        return shares.get(shares.size() - 1).getAsJsonObject();
    }

    private static void type(Dialog form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Opens the selection list, clicks the item at that index and confirms with Done. A settle
     * follows each step so the dialog can appear and then close.
     */
    private static void pick(Dialog form, int id, int item) {
        form.findViewById(id).performClick();
        settle(100);
        Dialog choices = shown(ItemSelectionDialog.class);
        shadowOf((ListView) choices.findViewById(R.id.listview_items)).performItemClick(item);
        choices.findViewById(R.id.btn_done).performClick();
        settle(100);
    }

    private static void date(Dialog form, int id, int daysAhead) {
        form.findViewById(id).performClick();
        settle(100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month ends, so 10 days after the 25th of January is the 4th of
        // February. Calendar.MONTH is zero-based, as updateDate expects.
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }
}
