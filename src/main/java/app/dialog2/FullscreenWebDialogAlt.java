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

import org.json.JSONObject;

import callbacks.EngagementCallback;
import app.sdk.IdRes;
import app.sdk.LayoutRes;
import app.sdk.ThemeStyles;
import engagement.EventTracker;

/**
 * Full-screen WebView dialog that loads a click URL. It stays invisible until onPageFinished calls
 * show().
 */
public class FullscreenWebDialogAlt extends Dialog {
    private boolean dismissBeforeOpen = true;
    private WebView webView;
    // Set by a close URL, so a page that finishes afterwards does not show the dialog again.
    private boolean closed;

    public FullscreenWebDialogAlt(Activity context, String clickUrl, String message, boolean dismissBeforeOpen) {
        super(context, ThemeStyles.engagement_fullscreen_webdialog_theme2);
        setOwnerActivity(context);

        // Must precede setContentView; requesting window features after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setWindowAnimations(ThemeStyles.engagement_slide_in_out_animation);

        // Not cancellable by back press or outside taps. Dismissal comes from the close button, a
        // close URL or a followed link.
        setCancelable(false);
        this.dismissBeforeOpen = dismissBeforeOpen;
        setCanceledOnTouchOutside(false);
        setContentView(LayoutRes.engagement_dialog_fullscreen_webview);
        Window window = this.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Outside touches pass to the activity underneath, and the window never takes focus.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // The order matters: webView is assigned here and used by the two calls after it.
        setupWebView();
        setupWebViewClient();
        loadContent(clickUrl);
    }

//**********************************************HELPER FUNCTION*******************************************************************//

    private void openExternal(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        getContext().startActivity(intent);
    }

    //Load the given URL into the web view
    private void loadContent(String clickUrl) {
        // With a null URL nothing loads, and the dialog stays hidden.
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
                // Either close host, over http or https, dismisses without launching an intent or
                // sending a click event.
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
                        // Both branches launch the intent; dismissBeforeOpen only adds the dismiss
                        // first. ActivityNotFoundException is printed, and the click is tracked
                        // regardless.
                        if (dismissBeforeOpen) {
                            dismiss();
                            openExternal(url);
                        } else {
                            openExternal(url);
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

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
                // True once the dialog shows, so no link loads inside this WebView after that.
                return true;
            }
        };
        webView.setWebViewClient(mWebViewClient);
    }

}
