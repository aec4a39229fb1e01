/*
 * Loads a URL into a WebView inside a card dialog and shows the dialog only after a page finishes
 * loading. The constructor sizes the card and sets the window flags and fade animation in
 * configureWindow. It then installs the WebView and its client before the load begins. The client
 * dismisses on a close URL and sets closed, lets links followed before the dialog shows load in
 * place, and sends later links out through a VIEW intent, recording a click event for each.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.cardview.widget.CardView;

import org.json.JSONObject;

import callbacks.EngagementCallback;
import app.sdk.IdRes;
import app.sdk.LayoutRes;
import app.sdk.ThemeStyles;
import app.util.ViewUtils;
import engagement.EventTracker;

public class CardWebDialog extends Dialog {
    private boolean _dismissBeforeOpen = true;
    private WebView webView;
    // Set by a close URL, so a page that finishes afterwards does not show the dialog again.
    private boolean closed;

    public CardWebDialog(Activity context, String javascriptCode, String message, boolean dismissBeforeOpen) {
        super(context, ThemeStyles.engagement_card_webdialog_theme1);
        setOwnerActivity(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back presses and outside taps are both ignored as ways to close the dialog.
        setCancelable(false);
        _dismissBeforeOpen = dismissBeforeOpen;
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(LayoutRes.engagement_dialog_card_webview);
        CardView cardView = findViewById(IdRes.webviewWrapper);

        cardView.getLayoutParams().height = ViewUtils.getScreenWidth(context) / 3;

        // Any exception thrown while configuring the window is printed, and construction continues
        // without that setup.
        configureWindow(message);
        setupWebView();
        setupWebViewClient();
        // The load comes last so the client is already set and onPageFinished can call show. A
        // null URL means no load and no showing.
        loadContent(javascriptCode);
    }

//**********************************************HELPER FUNCTION*******************************************************************//

    private void openExternal(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to activities that accept being opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
    }

    //Load the given URL into the web view
    private void loadContent(String javascriptCode) {
        if (javascriptCode != null) {
            webView.loadUrl(javascriptCode);
        }
    }

//*********************************************INITIALISER*********************************************************************//

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = findViewById(IdRes.cardWebView);

        //OverScroll disable
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //scroll Disable
        webView.setVerticalScrollBarEnabled(false);
        // Only the indicators are removed: no scroll bars and no overscroll effect. Scrolling of
        // the page itself is not blocked by these calls.
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptEnabled(true);
        //For allow GeoLocation
        webSettings.setGeolocationEnabled(true);
        //Allow localStorage
        webSettings.setDomStorageEnabled(true);

        findViewById(IdRes.webviewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void configureWindow(String message) {
        try {
            Window window = getWindow();
            // Outside touches pass to the activity behind, the dialog takes no key focus, and
            // outside touches still arrive as ACTION_OUTSIDE.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.BOTTOM;
            getWindow().setWindowAnimations(ThemeStyles.engagement_fade_animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupWebViewClient() {
        //URL and Event Handler
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The only call that makes the dialog visible, on each finished load, unless the
                // message was closed or its activity is finishing or gone.
                if (!closed && !getOwnerActivity().isFinishing() && !getOwnerActivity().isDestroyed()) {
                    show();
                }
            }

            //1.Close Button
            //2.Open in Browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matched before isShowing, so a close URL met while the dialog is still hidden
                // sets closed and keeps it from ever showing.
                if (url.startsWith("http://close.sdk.example") || url.startsWith("https://close.sdk.example")) {
                    //Close button Pressed
                    closed = true;
                    dismiss();
                } else if (!isShowing()) {
                    // The page is not shown yet, so no tap led here: a redirect of the first load
                    // is followed in the WebView.
                    return false;
                } else {
                    try {
                        // When dismissBeforeOpen is true, the dialog goes away before the external
                        // app opens. When false, the dialog stays open.
                        if (_dismissBeforeOpen) {
                            dismiss();
                            openExternal(url);
                        } else {
                            openExternal(url);
                        }
                    } catch (ActivityNotFoundException e) {
                        // With no app to handle the URL, the error is printed and the click is
                        // still tracked, because tracking follows the try.
                        e.printStackTrace();
                    }

                    // The callbacks are empty, so the tracking result is ignored here.
                    EventTracker.getInstance().track("clicked", url, new EngagementCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
                // true stops the WebView from loading any link itself once the dialog shows.
                return true;
            }
        };
        webView.setWebViewClient(mWebViewClient);
    }

}
