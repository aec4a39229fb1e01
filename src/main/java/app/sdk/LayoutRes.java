/*
 * Gives the engagement message layouts fixed names in app.sdk, each one simply the R.layout value
 * of the same name.
 */
package app.sdk;

import com.zalmefen.hcvmentertainer.R;

/**
 * The layouts of the engagement SDK's in-app messages (app.dialog2).
 */
public final class LayoutRes {
    /**
     * Four layouts: intent web view, card web view, full-screen web view and timed message.
     */
    public static final int engagement_dialog_intent_webview = R.layout.engagement_dialog_intent_webview;
    public static final int engagement_dialog_card_webview = R.layout.engagement_dialog_card_webview;
    public static final int engagement_dialog_fullscreen_webview = R.layout.engagement_dialog_fullscreen_webview;
    public static final int engagement_dialog_timed_message = R.layout.engagement_dialog_timed_message;
}
