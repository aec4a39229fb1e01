/*
 * Builds the breakdown tabs from two boolean extras. Savings is added before Redemption, so that
 * is the tab order. keys and titles are always appended in pairs, so the same index names the same
 * tab in both lists. With neither extra set, the adapter gets two empty lists. The TabLayout
 * mirrors the pager and takes its labels from the adapter.
 */
package com.zalmefen.connect.userprofile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

import app.adapters.SavingsRedemptionTabsAdapter;

/**
 * The savings breakdown that the profile's "Breakdown" opens: a "Savings" tab (extra showSaving)
 * and a "Redemption" tab (extra showRedemption), in SavingsRedemptionTabsAdapter.
 */
public class ActivityBreakDownContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breakdown);
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<CharSequence> titles = new ArrayList<>();
        // Both extras true give keys ["Savings", "Redemption"] with matching titles; only
        // showRedemption gives ["Redemption"].
        if (getIntent().getBooleanExtra("showSaving", false)) {
            keys.add("Savings");
            titles.add(getString(R.string.savings_tab));
        }
        if (getIntent().getBooleanExtra("showRedemption", false)) {
            keys.add("Redemption");
            titles.add(getString(R.string.redemption_tab));
        }
        ViewPager pager = findViewById(R.id.pager_breakdown);
        pager.setAdapter(new SavingsRedemptionTabsAdapter(getSupportFragmentManager(),
                titles.toArray(new CharSequence[0]), keys));
        ((TabLayout) findViewById(R.id.tabs_breakdown)).setupWithViewPager(pager);
        findViewById(R.id.tv_breakdown_back).setOnClickListener(v -> finish());
    }
}
