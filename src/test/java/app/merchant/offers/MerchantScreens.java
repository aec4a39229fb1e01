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

    /** The dialog on top, of that class. */
    @SuppressWarnings("unchecked")
    static <T extends Dialog> T shown(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertEquals(type, dialog.getClass());
        return (T) dialog;
    }

}
