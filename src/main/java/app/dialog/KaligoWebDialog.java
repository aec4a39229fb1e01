/*
 * Shows a web page inside a dialog that the user cannot cancel directly. The constructor inflates
 * the layout, then setupDialog wires the close control, progress bar and WebView settings, and
 * only after that does loadPage build the address and start loading. loadPage does nothing while
 * webView is still null, so this order matters. The address is the given url plus a session string
 * from SessionPrefs. http and https links stay inside the WebView, while any other scheme is
 * handed to whichever app can open it, and both Back and the close control ask for confirmation
 * before dismissing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.SessionPrefs;

import java.util.Locale;

public class KaligoWebDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    /**
     * Base address. buildUrl adds query parameters to it on every loadPage call and never changes
     * the field itself.
     */
    private final String url;
    private WebView webView;
    private ProgressBar progressBar;

    public KaligoWebDialog(Context context, String url) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_webview_kaligo_site);
        this.context = context;
        this.url = url;
        // setupDialog must run before loadPage, because loadPage skips all work while webView is
        // null.
        setupDialog();
        loadPage();
    }

    /**
     * The dialog is dismissed only when the user confirms in the ConfirmDialog. Declining leaves
     * the page open.
     */
    private void showCloseConfirm() {
        new ConfirmDialog(context, context.getResources().getString(R.string.close_get_away_message), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                KaligoWebDialog.this.dismiss();
            }
        }).showDialog();
    }

    private String buildUrl() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("__dummy", "__dummy");
        // The session string is joined as raw text after the builder output, so Uri.Builder does
        // not encode it.
        String builtString = String.format(Locale.ENGLISH, "%s&%s", builder.toString(), SessionPrefs.getKaligoEncryptedString());
        return builtString;
    }

    private void initWebView() {
        findViewById(R.id.tv_close).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_loading_page);
        webView = (WebView) findViewById(R.id.webview_kaligo);
        WebSettings settings = webView.getSettings();
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);

        // JavaScript, the bridge and cookie sync share one try block. If any step throws, the
        // error is logged and the dialog still opens, but the steps after the failing one are
        // skipped.
        try {
            settings.setJavaScriptEnabled(true);
            // Page scripts reach the bridge as window.JSInterface, and only methods marked
            // @JavascriptInterface are callable from them.
            webView.addJavascriptInterface(new JsBridge(), "JSInterface");
            CookieSyncManager.createInstance(webView.getContext());
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setupDialog() {
        // Neither an outside touch nor the default Back handling can close the dialog. Back is
        // routed to the confirmation instead.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initWebView();
    }

    public void loadPage() {
        if (webView != null) {
            if (progressBar != null) {
                // The spinner stays visible until onPageFinished hides it.
                progressBar.setVisibility(View.VISIBLE);
            }
            String urlToLoad = buildUrl();
            Logger.logVerbose(urlToLoad);
            webView.loadUrl(urlToLoad);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend) {

                    super.onFormResubmission(view, dontResend, resend);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // This runs at the end of every page load, including later navigations inside
                    // the WebView.
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                    super.onReceivedLoginRequest(view, realm, account, args);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // The default return lets this WebView load http and https links itself.
                        return super.shouldOverrideUrlLoading(webView, url);
                    } else {
                        // Non-web schemes are handed to other apps
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            KaligoWebDialog.this.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Returning true stops the WebView from trying to load the non-web
                        // address, even when no app accepted it.
                        return true;
                    }
                }
            });
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        showCloseConfirm();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close) {
            showCloseConfirm();
        }
    }

    private class JsBridge {
        JsBridge() {
        }

        @JavascriptInterface
        public void redirectUrl(String url) {

        }
    }
}
