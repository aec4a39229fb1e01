/*
 * Shows a titled screen with a back action and loads the player from the API. On success it passes
 * each of the player's badges to FragmentActivityLevel.addRow. On failure it shows a message
 * dialog. The progress view is hidden in both outcomes.
 */
package com.zalmefen.connect.gamification.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.dialog.MessageDialog;

/**
 * The badges (the profile's "View all" under the badge): each badge with what earns it, and
 * whether the member has it; badges not earned are grey.
 */
public class FragmentActivityBadges extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels_badges);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(R.string.badges_title);
        findViewById(R.id.tv_screen_back).setOnClickListener(v -> finish());
        // The response is cast to ModelPlayerResponce, so loadPlayer is expected to deliver that
        // type.
        ApiRequests.loadPlayer(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                findViewById(R.id.progress_items).setVisibility(View.GONE);
                for (ModelPlayerResponce.Badge badge : ((ModelPlayerResponce) response).getData().getBadges()) {
                    // Each row gets the name, description, an earned or not-earned label, the
                    // image URL and an earned flag. Both the label and the flag come from
                    // getIsEarned() == 1, so any other value counts as not earned.
                    FragmentActivityLevel.addRow(FragmentActivityBadges.this, badge.getName(), badge.getDescription(),
                            getString(badge.getIsEarned() == 1 ? R.string.badge_earned : R.string.badge_not_earned),
                            badge.getImageUrl(), badge.getIsEarned() == 1);
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                findViewById(R.id.progress_items).setVisibility(View.GONE);
                // Uses the server's message when both the error and its message are present, and
                // the generic text otherwise.
                new MessageDialog(FragmentActivityBadges.this, error != null && error.getMessage() != null
                        ? error.getMessage() : getString(R.string.opps_wrong)).show();
            }
        });
    }
}
