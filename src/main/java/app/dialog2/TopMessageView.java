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

import app.sdk.IdRes;
import app.sdk.LayoutRes;
import app.sdk.ThemeStyles;
import app.util.ViewUtils;
import callbacks.EngagementCallback;
import engagement.EventTracker;

/**
 * Top-anchored card WebView message (the "top" position), the sibling of CardWebDialog: shown once
 * its page has loaded, it leaves the activity usable. A close URL dismisses it; any other link opens
 * outside and is tracked, dismissing the card first when dismissBeforeOpen is set.
 */
public class TopMessageView extends Dialog {
    private final boolean dismissBeforeOpen;
    private WebView webView;

    public TopMessageView(Activity context, String clickUrl, String position, boolean dismissBeforeOpen) {
        super(context, ThemeStyles.engagement_card_webdialog_theme1);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.dismissBeforeOpen = dismissBeforeOpen;
        setContentView(LayoutRes.engagement_dialog_card_webview);
        CardView cardView = findViewById(IdRes.webviewWrapper);
        cardView.getLayoutParams().height = ViewUtils.getScreenWidth(context) / 3;

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.TOP);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setWindowAnimations(ThemeStyles.engagement_slide_in_out_animation);

        setupWebView();
        if (clickUrl != null) {
            webView.loadUrl(clickUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = findViewById(IdRes.cardWebView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        findViewById(IdRes.webviewClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://close.sdk.example") || url.startsWith("https://close.sdk.example")) {
                    dismiss();
                    return true;
                }
                if (dismissBeforeOpen) {
                    dismiss();
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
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
                });
                return true;
            }
        });
    }
}
