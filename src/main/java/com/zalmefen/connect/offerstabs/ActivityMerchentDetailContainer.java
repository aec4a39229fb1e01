package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;

/**
 * The merchant detail screen. Shortest form for now: its openers start it with the outlet (or
 * the featured merchant), the category and the offers tab; the merchant screen issue fills it in.
 * The lists call the openers under several names: an outlet's start / openOutletDetails /
 * openOutlet, a merchant's openMerchantDetails / openMerchant.
 */
public class ActivityMerchentDetailContainer extends AppCompatActivity {

    public static final String EXTRA_OUTLET = "outlet";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_OFFERS_TAB = "offers_tab";
    public static final String EXTRA_MERCHANT = "merchant";

    public static void start(Activity activity, ModelOutletItem outlet, String category, ModelOffersTab offersTab) {
        Intent intent = new Intent(activity, ActivityMerchentDetailContainer.class);
        intent.putExtra(EXTRA_OUTLET, new Gson().toJson(outlet));
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_OFFERS_TAB, new Gson().toJson(offersTab));
        activity.startActivity(intent);
    }

    public static void openOutletDetails(Activity activity, ModelOutletItem outlet, String category, ModelOffersTab offersTab) {
        start(activity, outlet, category, offersTab);
    }

    public static void openOutlet(Activity activity, ModelOutletItem outlet, String category, ModelOffersTab offersTab) {
        start(activity, outlet, category, offersTab);
    }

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
}
