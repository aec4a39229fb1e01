package app.dialog2;

import android.app.Activity;
import android.view.Gravity;

import app.sdk.ThemeStyles;

/**
 * Top-anchored card WebView message (the "top" position): CardWebDialog's card, anchored to the top
 * edge and sliding in. Like it, it shows once its page has loaded and leaves the activity usable.
 */
public class TopMessageView extends CardWebDialog {

    public TopMessageView(Activity context, String clickUrl, String position, boolean dismissBeforeOpen) {
        super(context, clickUrl, position, dismissBeforeOpen);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setWindowAnimations(ThemeStyles.engagement_slide_in_out_animation);
    }
}
