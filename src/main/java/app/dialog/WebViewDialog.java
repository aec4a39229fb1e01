/*
 * Shows a full-screen, non-cancelable dialog that loads one URL in a WebView and reports page
 * start, finish, errors and closing to a listener. The constructor sets up the header, progress
 * bar and WebView settings, then starts the load, which needs webView to exist first. The WebView
 * handles http and https links itself and hands any other scheme to the system through a view
 * intent. Back, whether the hardware key or the header arrow, steps back through WebView history
 * and asks for confirmation before closing once there is none; confirming dismisses the dialog and
 * fires onClose.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

public class WebViewDialog extends Dialog implements View.OnClickListener
{

    /**
     * Loaded once per loadPage call; it cannot change after construction.
     */
    private final String url;
    private WebView webView;
    private final Context context;
    private WebViewListener listener;
    private ProgressBar progressBar;

    /**
     * When pageTitle is empty the header uses a string resource; when fallbackMessage is empty the
     * close prompt uses another.
     */
    private String pageTitle, fallbackMessage;

    public interface WebViewListener
    {
        void onStart();

        void onPageLoaded();

        void onClose();

        void onError();
    }

    /**
     * initDialog must run before loadPage, because loadPage does nothing while webView is null.
     */
    public WebViewDialog(Context context, String url, WebViewListener listener)
    {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_webview_access_site);
        this.context = context;
        this.url = url;
        this.listener = listener;
        initDialog();
        loadPage();
    }

    private void setupWebView()
    {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView headerTV = (TextView) findViewById(R.id.textview_header_title);
        if (!TextUtils.isEmpty(pageTitle))
            headerTV.setText(pageTitle);
        else headerTV.setText(context.getResources().getString(R.string.entertainer_getaway));
        progressBar = (ProgressBar) findViewById(R.id.progressbar_loading_page);
        webView = (WebView) findViewById(R.id.webview_kaligo);

        // JavaScript and DOM storage are enabled so script-driven pages can run; geolocation is
        // enabled in the settings.
        WebSettings setting = webView.getSettings();
        setting.setGeolocationEnabled(true);
        setting.setDomStorageEnabled(true);

        try
        {
            setting.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new JsBridge(), "JSInterface");
            // CookieSyncManager must be created before getInstance() can be called; the try block
            // keeps a failure here from stopping the dialog's setup.
            CookieSyncManager.createInstance(webView.getContext());
            CookieSyncManager.getInstance().sync();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    private void initDialog()
    {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setupWebView();
    }


    /**
     * Shows the progress bar, starts the load and sets the client that hides it again in
     * onPageFinished. It is public, so calling it again reloads the same URL.
     */
    public void loadPage()
    {
        if (webView != null)
        {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onFormResubmission(WebView view, Message dontResend, Message resend)
                {
                    super.onFormResubmission(view, dontResend, resend);
                }


                @Override
                public void onPageFinished(WebView view, String url)
                {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onPageLoaded();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                    if (listener != null)
                        listener.onStart();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
                {
                    super.onReceivedError(view, request, error);
                    if (listener != null)
                        listener.onError();
                }

                @Override
                public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
                {
                    super.onReceivedLoginRequest(view, realm, account, args);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning the default lets the WebView open web links inside the dialog
                    // itself.
                    if (url.startsWith("http:") || url.startsWith("https:"))
                    {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    // Otherwise allow the OS to handle it
                    try
                    {
                        // Schemes such as mailto or tel go to another app; if none can open the
                        // link the exception is logged and the URL is still reported as handled,
                        // so the WebView does not try to load it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Every close, including a confirmed back press, runs through here, so onClose fires once per
     * dismiss.
     */
    @Override
    public void dismiss()
    {
        if (listener != null)
        {
            listener.onClose();
        }
        super.dismiss();
    }

    /**
     * Needed because setCancelable(false) stops the default back action; back either pages back or
     * asks to close.
     */
    @Override
    public void onBackPressed()
    {
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            showCloseConfirm();
        }
    }


    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.iv_back)
        {
            if (webView != null && webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                showCloseConfirm();
            }
        }
    }


    /**
     * Both branches differ only in the prompt text; confirming dismisses this dialog.
     */
    private void showCloseConfirm()
    {
        if (!TextUtils.isEmpty(fallbackMessage))
        {
            new ConfirmDialog(context, fallbackMessage, new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    WebViewDialog.this.dismiss();
                }
            }).showDialog();
        }
        else
        {
            new ConfirmDialog(context, context.getResources().getString(R.string.close_get_away_message), new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    WebViewDialog.this.dismiss();
                }
            }).showDialog();
        }

    }


    private class JsBridge
    {
        JsBridge()
        {

        }

        @JavascriptInterface
        public void redirectUrl(String url)
        {
        }
    }

}
