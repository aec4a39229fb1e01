package app.merchant.offers;

import static app.merchant.offers.MerchantScreens.open;
import static app.merchant.offers.MerchantScreens.position;
import static app.merchant.offers.MerchantScreens.rows;
import static app.merchant.offers.OffersScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CheersAcceptDialog;
import app.dialog.SharedOffersDialog;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The drinks (cheers) age and terms gate before a drinks offer: a drinks offer
 * shared with a member is taken only through the gate, and then shows at its merchant.
 */
@RunWith(AppTestRunner.class)
public class CheersGateTest {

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
    }

    /** The drinks offer 9009, shared pending (a copy of the seed's share 501) from one member with another. */
    private static void shareDrinksOffer(long id, long from, long to) {
        JsonObject store = AppHost.server().store();
        synchronized (store) {
            JsonObject share = Data.byId(store, "shares", "501").deepCopy();
            share.addProperty("id", id);
            share.addProperty("from_member_id", from);
            share.addProperty("to_member_id", to);
            share.addProperty("is_cheers", true);
            JsonObject offer = share.getAsJsonArray("offers").get(0).getAsJsonObject();
            offer.addProperty("offer_id", 9009);
            offer.addProperty("offer_name", "Two drinks for one");
            Data.list(store, "shares").add(share);
        }
    }

    @Test
    public void aSharedDrinksOfferNotYetAnsweredIsNotListedAtItsMerchant() {
        shareDrinksOffer(702, 1003, 1001);
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        RecyclerView rows = rows(open("2022", "Restaurants and Bars", 1));
        assertThrows(AssertionError.class, () -> position(rows, "Two drinks for one"));
    }

    /** The member opens the app, takes the shared offers and meets the drinks gate. */
    private Dialog openGateAs(String memberId) {
        signIn(app, memberId, "1", "Dubai", 25.2048, 55.2708);
        org.robolectric.Robolectric.buildActivity(com.zalmefen.connect.homecontrolers.HomeFragmentActivity.class).setup();
        AppHost.waitFor("the shared offers", () -> ShadowDialog.getLatestDialog() instanceof SharedOffersDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        AppHost.waitFor("the gate", () -> ShadowDialog.getLatestDialog() instanceof CheersAcceptDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSharedDrinksOfferIsTakenThroughTheGateAndShowsAtItsMerchant() {
        JsonObject store = AppHost.server().store();
        shareDrinksOffer(701, 1001, 1003);
        Dialog gate = openGateAs("1003");
        assertEquals("pending", Data.str(Data.byId(store, "shares", "701"), "status"));

        ((CheckBox) gate.findViewById(R.id.checkbox_accept_cheers)).setChecked(true);
        gate.findViewById(R.id.btn_submit_cheers).performClick();
        AppHost.waitFor("the answer", () -> "accepted".equals(Data.str(Data.byId(store, "shares", "701"), "status")));

        ActivityMerchentDetailContainer screen = open("2022", "Restaurants and Bars", 1);
        RecyclerView rows = rows(screen);
        assertTrue(position(rows, "Two drinks for one") > position(rows, "Shared with you"));
    }

    @Test
    public void aDatePickedAtTheGateStandsInAConsentTextWithAPercentSign() {
        JsonObject store = AppHost.server().store();
        Data.list(store, "cheers_rules").get(0).getAsJsonObject()
                .addProperty("consent_confirmation_message", "I confirm I was born on DD/MM/YYYY (100% required)");
        shareDrinksOffer(703, 1003, 1001);
        TextView date = openGateAs("1001").findViewById(R.id.tv_cheers_date);
        ((Spanned) date.getText()).getSpans(0, date.length(), ClickableSpan.class)[0].onClick(date);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker_ent)).updateDate(1992, 4, 20);
        picker.findViewById(R.id.textview_popup_yes).performClick();
        assertEquals("I confirm I was born on 20/05/1992 (100% required)", date.getText().toString().trim());
    }
}
