/*
 * Gives the engagement dialog themes and animation styles fixed names in app.sdk, each one the
 * R.style value of the same name.
 */
package app.sdk;

import com.zalmefen.hcvmentertainer.R;

/**
 * The dialog themes and window animation styles of the engagement SDK's in-app messages.
 */
public final class ThemeStyles {
    /**
     * The first five fields are dialog themes; the full-screen web dialog has two variants, theme1
     * and theme2.
     */
    public static final int engagement_intent_webdialog_theme1 = R.style.engagement_intent_webdialog_theme1;
    public static final int engagement_card_webdialog_theme1 = R.style.engagement_card_webdialog_theme1;
    public static final int engagement_fullscreen_webdialog_theme1 = R.style.engagement_fullscreen_webdialog_theme1;
    public static final int engagement_fullscreen_webdialog_theme2 = R.style.engagement_fullscreen_webdialog_theme2;
    public static final int engagement_timed_dialog_theme1 = R.style.engagement_timed_dialog_theme1;
    /**
     * These last two are window animation styles rather than dialog themes.
     */
    public static final int engagement_slide_in_out_animation = R.style.engagement_slide_in_out_animation;
    public static final int engagement_fade_animation = R.style.engagement_fade_animation;
}
