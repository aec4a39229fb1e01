/*
 * Intent extras carry the outlet, merchant and offers tab as Gson JSON and the category as text;
 * onCreate decodes them, reuses or adds the fragment, registers the update receiver and starts the
 * first load. Each successful load replaces the merchant field and pushes it to the fragment,
 * while the outlet starts from the extra and otherwise changes only through onOutletSelected. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the two pair over the
 * screen's life. reloadMerchant, reached from the receiver or the fragment side, refreshes the
 * list and then loads again.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchentApiResponce;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.listeners.PingViewHost;
import app.merchant.offers.MerchantOffersFragment;

/**
 * The merchant detail screen: hosts MerchantOffersFragment for the outlet (or the featured
 * merchant) it was opened with, loads the merchant (/merchants/{id}) and hands it over, owns the
 * share ("ping") button below the list, and loads the merchant again when asked or when a
 * redemption changed it (the local broadcast com.zalmefen.hcvmentertainer.merchent.update).
 * The lists call the openers under several names: an outlet's start / openOutletDetails /
 * openOutlet, a merchant's openMerchantDetails / openMerchant.
 */
public class ActivityMerchentDetailContainer extends AppCompatActivity implements PingViewHost {

    /**
     * Keys of the extras; the outlet, merchant and tab extras hold JSON, so the sender and
     * onCreate must use the same model classes.
     */
    public static final String EXTRA_OUTLET = "outlet";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_OFFERS_TAB = "offers_tab";
    public static final String EXTRA_MERCHANT = "merchant";
    /** Section types of the offers tabs: delivery shows the delivery offers first, buy more the ones to buy. */
    private static final int SECTION_DELIVERY = 2;
    /**
     * Compared with the tab's section type in loadMerchant: a match passes "BuyMore" to the
     * request, any other type passes null.
     */
    private static final int SECTION_BUY_MORE = 7;

    /**
     * Starts from the extra; null when the screen was opened with a merchant, and then set by
     * onOutletSelected.
     */
    private ModelOutletItem outlet;
    /**
     * Starts from the extra, null when opened with an outlet, and is replaced by every successful
     * load, even when its data is null.
     */
    private ModelMerchant merchant;
    private String category;
    private ModelOffersTab offersTab;
    private MerchantOffersFragment fragment;
    private Button pingButton;

    /**
     * Any broadcast matching the filter triggers reloadMerchant, whatever the intent carries.
     */
    private final BroadcastReceiver merchantUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadMerchant();
        }
    };

    /**
     * Gson turns the outlet and the tab into JSON strings, and a null tab becomes the text "null",
     * which onCreate decodes back to null; no merchant extra is put.
     */
    public static void start(Activity activity, ModelOutletItem outlet, String category, ModelOffersTab offersTab) {
        Intent intent = new Intent(activity, ActivityMerchentDetailContainer.class);
        intent.putExtra(EXTRA_OUTLET, new Gson().toJson(outlet));
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_OFFERS_TAB, new Gson().toJson(offersTab));
        activity.startActivity(intent);
    }

    /**
     * Same intent as start, as is openOutlet below.
     */
    public static void openOutletDetails(Activity activity, ModelOutletItem outlet, String category, ModelOffersTab offersTab) {
        start(activity, outlet, category, offersTab);
    }

    public static void openOutlet(Activity activity, ModelOutletItem outlet, String category, ModelOffersTab offersTab) {
        start(activity, outlet, category, offersTab);
    }

    /**
     * Puts the merchant instead of an outlet, so the screen starts with outlet null and the load
     * goes by merchant.
     */
    public static void openMerchantDetails(Activity activity, ModelMerchant merchant, String category, ModelOffersTab offersTab) {
        Intent intent = new Intent(activity, ActivityMerchentDetailContainer.class);
        intent.putExtra(EXTRA_MERCHANT, new Gson().toJson(merchant));
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_OFFERS_TAB, new Gson().toJson(offersTab));
        activity.startActivity(intent);
    }

    public static void openMerchant(Activity activity, ModelMerchant merchant, String category, ModelOffersTab offersTab) {
        openMerchantDetails(activity, merchant, category, offersTab);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchent_detail);
        Gson gson = new Gson();
        // Gson.fromJson returns null for a null string, so whichever of outlet or merchant was not
        // put stays null.
        outlet = gson.fromJson(getIntent().getStringExtra(EXTRA_OUTLET), ModelOutletItem.class);
        merchant = gson.fromJson(getIntent().getStringExtra(EXTRA_MERCHANT), ModelMerchant.class);
        category = getIntent().getStringExtra(EXTRA_CATEGORY);
        offersTab = gson.fromJson(getIntent().getStringExtra(EXTRA_OFFERS_TAB), ModelOffersTab.class);
        pingButton = findViewById(R.id.btn_ping_offers);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        // After a recreate the fragment manager restores the earlier fragment, so look it up
        // first; adding unconditionally would stack a second fragment in the container.
        fragment = (MerchantOffersFragment) getSupportFragmentManager().findFragmentById(R.id.merchant_container);
        if (fragment == null) {
            fragment = MerchantOffersFragment.newInstance(outlet);
            // commitNow, not commit, so the fragment is attached at once, before any load result
            // or reload reaches it.
            getSupportFragmentManager().beginTransaction().add(R.id.merchant_container, fragment).commitNow();
        }
        // Registered before the first load, so an update broadcast sent while that load runs also
        // triggers a reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(merchantUpdateReceiver,
                new IntentFilter("com.zalmefen.hcvmentertainer.merchent.update"));
        loadMerchant();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later broadcast can reach reloadMerchant on a
        // destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(merchantUpdateReceiver);
        super.onDestroy();
    }

    private void loadMerchant() {
        // Example: a tab of section type 7 sends "BuyMore"; type 2, any other type or no tab sends
        // null.
        boolean buyMore = offersTab != null && offersTab.getSection_type() == SECTION_BUY_MORE;
        ApiRequests.loadMerchantOffers(outlet, merchant, null, buyMore ? "BuyMore" : null, category, new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                // Drops results that arrive after finish() or have another type; without the
                // instanceof check such a response would fail at the cast below.
                if (isFinishing() || !(response instanceof ModelMerchentApiResponce)) {
                    return;
                }
                ModelMerchant loaded = ((ModelMerchentApiResponce) response).getData();
                // Read when the result arrives, but offersTab never changes after onCreate, so it
                // matches what the request saw.
                boolean deliveryFirst = offersTab != null && offersTab.getSection_type() == SECTION_DELIVERY;
                // Stored before the selection below, so onOutletSelected indexes into the new
                // outlets list.
                merchant = loaded;
                fragment.setMerchant(loaded, deliveryFirst ? "true" : null);
                // A merchant opened without an outlet (a featured one) with a single outlet shows it.
                if (outlet == null && loaded != null && loaded.getOutlets() != null && loaded.getOutlets().size() == 1) {
                    // Sets the outlet first and then the fragment's selection, so screen and list
                    // agree on index 0; later reloads skip this because outlet is no longer null.
                    onOutletSelected(0);
                    fragment.selectOutlet(0);
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                if (!isFinishing()) {
                    // On error the fragment gets null while the merchant field keeps its previous
                    // value.
                    fragment.setMerchant(null, null);
                }
            }
        });
    }

    @Override
    public Button getPingView() {
        // Returns the button found in onCreate; a call before onCreate gets null.
        return pingButton;
    }

    @Override
    public void reloadMerchant() {
        // The list is refreshed from the current data first; the new request then replaces the
        // merchant when it returns.
        fragment.refreshAdapter();
        loadMerchant();
    }

    @Override
    public void onOutletSelected(int position) {
        // Ignores a null merchant or outlets list and a position at or past the list size, such as
        // 3 on a three-outlet merchant, leaving outlet unchanged.
        if (merchant != null && merchant.getOutlets() != null && position < merchant.getOutlets().size()) {
            outlet = merchant.getOutlets().get(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of what the screen's dialogs started from the Activity reach the fragment too.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
