package app.merchant.offers;

import static app.merchant.offers.OffersScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.hcvmentertainer.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Data;
import testhost.AppHost;

/**
 * What the merchant screen tests do as a member would: an outlet of the offers list opened through
 * the opener its tap calls (the outlet as /outlets gives it, its category and tab), the merchant
 * loaded from the stand-in, rows found and tapped.
 */
final class MerchantScreens {

    private MerchantScreens() {
    }

    /** The outlet as the offers list holds it: its fields and its merchant. */
    static ModelOutletItem outlet(String outletId) {
        JsonObject store = AppHost.server().store();
        JsonObject outlet = Data.byId(store, "outlets", outletId).deepCopy();
        JsonObject merchant = Data.byId(store, "merchants", Data.str(outlet, "merchant_id")).deepCopy();
        outlet.add("merchant", merchant);
        outlet.addProperty("merchant_name", Data.str(merchant, "name"));
        return new Gson().fromJson(outlet, ModelOutletItem.class);
    }

    /** The tab the tap came from (section type 1: all offers, 2: delivery). */
    static ModelOffersTab tab(int sectionType) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", sectionType == 2 ? "Delivery" : "All offers");
        tab.addProperty("section_type", sectionType);
        return new Gson().fromJson(tab, ModelOffersTab.class);
    }

    /** The merchant screen of the outlet, opened as the list's tap opens it, once loaded. */
    static ActivityMerchentDetailContainer open(String outletId, String category, int sectionType) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMerchentDetailContainer.openOutletDetails(list, outlet(outletId), category, tab(sectionType));
        Intent intent = shadowOf(list).getNextStartedActivity();
        ActivityMerchentDetailContainer screen = Robolectric.buildActivity(ActivityMerchentDetailContainer.class, intent).setup().get();
        RecyclerView rows = rows(screen);
        AppHost.waitFor("the merchant", () -> rows.getAdapter().getItemCount() > 2
                && screen.findViewById(R.id.progressbar_loading) != null
                && screen.findViewById(R.id.progressbar_loading).getVisibility() == View.GONE);
        settle(300);
        return screen;
    }

    static RecyclerView rows(Activity screen) {
        return ((PullZoomRecyclerView) screen.findViewById(R.id.recycler_merchent_offers)).getRecyclerView();
    }

    /** The adapter position of the row that shows the text. */
    static int position(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            settle(50);
            View row = rows.getLayoutManager().findViewByPosition(i);
            if (row != null && OffersScreens.find(row, text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row at the position, scrolled onto the screen. */
    static View row(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        settle(100);
        View row = rows.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not on screen", row);
        return row;
    }

    /** A tap on the view of that id inside the row at the position. */
    static void tapIn(RecyclerView rows, int position, int id) {
        rows.scrollToPosition(position);
        settle(100);
        View row = rows.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position + " is not on screen", row);
        row.findViewById(id).performClick();
        settle(300);
    }

    /**
     * A tap on the offer's row (as a finger would); where the merchant has several outlets the
     * member confirms the outlet. Gives the dialog then on top.
     */
    static Dialog tapOffer(RecyclerView rows, String offerName) {
        OffersScreens.tapRow(rows, position(rows, offerName));
        settle(300);
        Dialog top = ShadowDialog.getLatestDialog();
        if (top != null && top.isShowing() && top.findViewById(R.id.textview_popup_contniue) != null) {
            top.findViewById(R.id.textview_popup_contniue).performClick();
            settle(300);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The merchant PIN typed on the card's keypad, after a tap on its dots. */
    static void enterPin(Dialog card, String pin) {
        if (card.findViewById(R.id.pin_code_keyboard_view).getVisibility() != View.VISIBLE) {
            card.findViewById(R.id.pin_code_round_view).performClick();
            settle(100);
        }
        for (char digit : pin.toCharArray()) {
            card.findViewById(card.getContext().getResources().getIdentifier("pin_code_button_" + digit, "id",
                    card.getContext().getPackageName())).performClick();
        }
        settle(300);
    }

    /** The member has used the offer (a redemption of it that was not bought back). */
    static void used(String memberId, String offerId) {
        JsonObject store = AppHost.server().store();
        synchronized (store) {
            for (com.google.gson.JsonElement e : Data.list(store, "redemptions")) {
                JsonObject r = e.getAsJsonObject();
                if (memberId.equals(Data.str(r, "member_id")) && offerId.equals(Data.str(r, "offer_id")) && !Data.flag(r, "bought_back")) {
                    return;
                }
            }
            JsonObject redemption = new JsonObject();
            redemption.addProperty("id", Data.nextId(store, "redemptions"));
            redemption.addProperty("member_id", memberId);
            redemption.addProperty("offer_id", offerId);
            redemption.addProperty("redemption_code", "R-used-" + offerId);
            Data.list(store, "redemptions").add(redemption);
        }
    }

    /** The text of the TextView of that id. */
    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The dialog on top, of that class. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertEquals(type, dialog.getClass());
        return (T) dialog;
    }

}
