/*
 * Loads the player through ApiRequests.loadPlayer and, on success, hides the spinner and adds one
 * row per level to R.id.ll_items through addRow. Each row gets a circular progress of earned over
 * total points. The current level (getIsLatestLevelEarn == 1) reads as current in bold, and the
 * other levels show their point counts. On failure the spinner is hidden and a dialog shows the
 * reply's message. addRow is static and takes the activity, so any activity whose layout holds
 * R.id.ll_items and uses item_level_badge rows can fill its list with it.
 */
package com.zalmefen.connect.gamification.activity;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmefen.connect.gamification.utils.CircleProgressBar;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.data.lookup.AppHelper;
import app.dialog.MessageDialog;
import app.levels.LevelInfo;

/**
 * The levels (the profile's "View all" under the level): each level of the player with what it
 * asks and how far the member is; the member's current level stands out, levels not reached are
 * grey.
 */
public class FragmentActivityLevel extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_levels_badges);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(R.string.levels_title);
        findViewById(R.id.tv_screen_back).setOnClickListener(v -> finish());
        ApiRequests.loadPlayer(new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                findViewById(R.id.progress_items).setVisibility(View.GONE);
                for (LevelInfo level : ((ModelPlayerResponce) response).getData().getLevels()) {
                    // A level counts as reached when earned points meet or pass the total, e.g.
                    // 120 of 100 or 100 of 100 is reached, 80 of 100 is not. Both strings go
                    // through Integer.parseInt, so a null or non-numeric value throws here, inside
                    // the callback.
                    boolean reached = Integer.parseInt(level.getLevelEarnedPoints()) >= Integer.parseInt(level.getLevelTotalPoints());
                    // The current level shows the level_current text in place of the earned/total
                    // counts. Whether its picture is grey still depends only on reached.
                    View row = addRow(FragmentActivityLevel.this, level.getLevelName(), level.getLevelDesc(),
                            level.getIsLatestLevelEarn() == 1 ? getString(R.string.level_current)
                                    : getString(R.string.level_progress, level.getLevelEarnedPoints(), level.getLevelTotalPoints()),
                            level.getLevelImg(), reached);
                    CircleProgressBar progress = row.findViewById(R.id.cpb_level_progress);
                    progress.setVisibility(View.VISIBLE);
                    // The bar's maximum is the total and its progress the earned points, so 80
                    // earned of 100 fills four fifths of the circle.
                    progress.setMax(Integer.parseInt(level.getLevelTotalPoints()));
                    progress.setProgressWithAnimation(Integer.parseInt(level.getLevelEarnedPoints()));
                    if (level.getIsLatestLevelEarn() == 1) {
                        ((TextView) row.findViewById(R.id.tv_item_name)).setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                findViewById(R.id.progress_items).setVisibility(View.GONE);
                // Falls back to the generic opps_wrong text when the error or its message is null.
                new MessageDialog(FragmentActivityLevel.this, error != null && error.getMessage() != null
                        ? error.getMessage() : getString(R.string.opps_wrong)).show();
            }
        });
    }

    /** One row of the list: name, detail, state and picture, grey while not earned. */
    static View addRow(AppCompatActivity activity, String name, String detail, String state, String image, boolean earned) {
        ViewGroup items = activity.findViewById(R.id.ll_items);
        // Inflated against the container so its layout params come from ll_items, but not attached
        // (false); the row is added explicitly at the end of this method.
        View row = activity.getLayoutInflater().inflate(R.layout.item_level_badge, items, false);
        ((TextView) row.findViewById(R.id.tv_item_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_item_detail)).setText(detail);
        ((TextView) row.findViewById(R.id.tv_item_state)).setText(state);
        ImageView picture = row.findViewById(R.id.iv_item_image);
        // Saturation 0 turns the picture greyscale. The filter is set on the ImageView before any
        // image loads, so it also applies to the picture displayed afterwards.
        if (!earned) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            picture.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        // A null or empty image address leaves the layout's own picture in place.
        if (!TextUtils.isEmpty(image)) {
            AppHelper.displayImage(picture, image);
        }
        items.addView(row);
        // The row is returned so the caller can reach its other views, such as the progress bar
        // and the name for bold.
        return row;
    }
}
