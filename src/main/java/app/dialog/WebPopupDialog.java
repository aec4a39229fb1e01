/*
 * Dialog hosting a WebView: callers set a title with setHeaderText, open a page with loadPage, and
 * forward their own pause and resume to pauseWebView and resumeWebView. A progress bar appears
 * when loading starts and is hidden when the page finishes or an error is reported. Links with
 * http or https schemes load inside the WebView, while other schemes go to an external app.
 * Dismissing the dialog blanks the WebView before closing it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

public class WebPopupDialog extends Dialog implements View.OnClickListener {
    private WebView webView;
    private ImageView closeIcon;
    private TextView headerText;
    private ProgressBar progressBar;

    public WebPopupDialog(Context context) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.webview_poup_common);
        // Tapping outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
        initViews();
        // With resize mode the dialog shrinks when the soft keyboard opens instead of being
        // covered by it.
        if(getWindow()!=null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(){
        closeIcon = findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        headerText = findViewById(R.id.textview_header_title);
        headerText.setOnClickListener(this);
        progressBar = findViewById(R.id.progressbar_buy_loading);
        webView = findViewById(R.id.webview_fragmnet);
        WebSettings settings = webView.getSettings();
        // Returning true marks each console message as handled, so none reach the default log.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return true;
            }
        });
        // Pages get JavaScript, geolocation and DOM storage.
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        setupWebViewClient();
    }

    private void setupWebViewClient(){
        webView.setWebViewClient(new WebViewClient(){
            // This overload exists from API 23; on older devices it is not called and only
            // onPageFinished hides the progress bar.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // Hides the progress bar on an error so it does not keep spinning.
                if(progressBar!=null)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if(progressBar!=null)
                    progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For http and https, super returns false, so the WebView loads the link itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Non-web schemes are handed to an external app
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // For example, a "tel:" link is offered to whatever app handles it.
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the WebView from trying to load a non-web URL, even
                    // when no app could open it.
                    return true;
                }
            }
        });

    }

    public void loadPage(String url){
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    public void pauseWebView(){
        if(webView!=null){
            // Lets the host pause the page's work, such as animations, while it is in the
            // background.
            webView.onPause();
        }
    }

    public void resumeWebView(){
        if(webView!=null){
            webView.onResume();
        }
    }

    @Override
    public void dismiss() {
        // Below API 18 clearView blanks the content; newer versions load about:blank instead,
        // which stops the current page before the dialog closes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        super.dismiss();
    }

    public void setHeaderText(String text){
        headerText.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; other clicks do nothing.
        if(v==closeIcon){
            this.cancel();
        }
    }
}
