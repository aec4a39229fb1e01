/*
 * Republishes the app's R.id values under fixed names in app.sdk, so the engagement message code
 * can find its views without referring to R directly.
 */
package app.sdk;

import com.zalmefen.hcvmentertainer.R;

/**
 * The view ids of the engagement SDK's message layouts (LayoutRes).
 */
public final class IdRes {
    /**
     * Each field copies the R.id entry of the same name, so renaming an id in a layout means
     * changing it here as well.
     */
    public static final int intentWebviewWrapper = R.id.intentWebviewWrapper;
    public static final int webviewWrapper = R.id.webviewWrapper;
    public static final int msgBoxWrapper = R.id.msgBoxWrapper;
    public static final int webView = R.id.webView;
    public static final int cardWebView = R.id.cardWebView;
    public static final int webviewClose = R.id.webviewClose;
    public static final int cardIcon = R.id.cardIcon;
    public static final int cardTitle = R.id.cardTitle;
    public static final int cardMessage = R.id.cardMessage;
}
