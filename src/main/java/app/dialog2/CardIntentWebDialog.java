/*
 * Loads a URL into a WebView inside a card dialog and shows the dialog only after a page finishes
 * loading. The constructor styles the window and sizes the card, then sets up the WebView and its
 * client before the load starts, so the client is in place when the first page finishes. The
 * client's shouldOverrideUrlLoading routes each navigation: a close URL sets closed and dismisses,
 * a link followed before the dialog shows loads in place, and a later link leaves through a VIEW
 * intent and is tracked as a click. Both client callbacks read the closed flag.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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

public class CardIntentWebDialog extends Dialog {
    private boolean _dismissBeforeOpen = true;
    private WebView webView;
    // Set by a close URL, so a page that finishes afterwards does not show the dialog again.
    private boolean closed;

    public CardIntentWebDialog(Activity context, String clickUrl, String message, boolean dismissBeforeOpen) {
        super(context, ThemeStyles.engagement_intent_webdialog_theme1);
        setOwnerActivity(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setWindowAnimations(ThemeStyles.engagement_slide_in_out_animation);

        // Neither the back key nor an outside tap dismisses this dialog.
        setCancelable(false);
        _dismissBeforeOpen = dismissBeforeOpen;
        setCanceledOnTouchOutside(false);
        setContentView(LayoutRes.engagement_dialog_intent_webview);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        CardView cardView = findViewById(IdRes.intentWebviewWrapper);
        // The card is a third of the screen width tall, e.g. a 1080 px wide screen gives a 360 px
        // card. This needs the layout set above, or the wrapper would not be found.
        cardView.getLayoutParams().height = ViewUtils.getScreenWidth(context) / 3;
        // With these flags, touches outside the dialog reach the activity behind it, the dialog
        // takes no key focus, and outside touches still arrive as ACTION_OUTSIDE events.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // Order matters: setupWebView assigns webView, which the next two calls use, and the
        // client must be installed before the load so that onPageFinished can show the dialog.
        setupWebView();
        setupWebViewClient();

        loadContent(clickUrl);
    }


    //Load the given URL into the web view
    private void loadContent(String clickUrl) {

        // With a null URL nothing loads, onPageFinished never runs, and this class never shows the
        // dialog.
        if (clickUrl!=null) {
            webView.loadUrl(clickUrl);
        }
    }

    //*********************************************INITIALISER*********************************************************************//
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = findViewById(IdRes.webView);

        //OverScroll disable
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //For allow geoLocation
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
                // The close prefix is checked before isShowing, so a close URL met before the
                // dialog appears still sets closed and keeps it hidden.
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
                        // When true, the dialog is dismissed before the external app opens;
                        // otherwise it stays showing behind it.
                        if (_dismissBeforeOpen) {
                            dismiss();
                            openExternal(url);
                        } else {
                            openExternal(url);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The tracker gets empty callbacks, so its result is not used here.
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
                // Returning true means the WebView itself never follows a link once the dialog shows.
                return true;
            }

            private void openExternal(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                getContext().startActivity(intent);
            }
        };
        webView.setWebViewClient(mWebViewClient);
    }

}
