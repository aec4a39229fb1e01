package com.zalmefen.connect.searchs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.zalmefen.hcvmentertainer.R;

import app.navigation.NavigationHost;
import app.search.SearchKeywordFragment;

/**
 * The keyword search over the outlets: hosts SearchKeywordFragment with the words typed on the
 * offers screen. Its back button (onBackPressed) closes the search.
 */
public class ActivityOutletsSearch extends AppCompatActivity implements NavigationHost {

    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_QUERY = "query";

    /** Opens the search with the query, growing out of the view it was started from. */
    public static void open(Activity activity, String category, String query, View fromView) {
        Intent intent = new Intent(activity, ActivityOutletsSearch.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_QUERY, query);
        if (fromView != null && fromView.getWidth() > 0) {
            activity.startActivity(intent, ActivityOptionsCompat.makeScaleUpAnimation(fromView, 0, 0,
                    fromView.getWidth(), fromView.getHeight()).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlets_search);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_container, SearchKeywordFragment.newInstance(getIntent().getStringExtra(EXTRA_QUERY)))
                    .commit();
        }
    }

    // The search shows one screen: it opens no others and has no filter panel.

    @Override
    public void navigateTo(int page) {
    }

    @Override
    public void showFragment(Fragment newFragment, Fragment current, String tag, boolean addToBackStack) {
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void onFilterOpened() {
    }

    @Override
    public void onFiltersDismissed() {
    }

    @Override
    public void onOffersBack() {
        onBackPressed();
    }

    @Override
    public void onBillingCountryBack() {
        onBackPressed();
    }

    @Override
    public void onSearchOpened() {
    }
}
