/*
 * Builds its own WebView with JavaScript and DOM storage enabled, loads a gateway page by POST,
 * and turns page events into WebViewListener calls. The WebViewClient reports finished pages and
 * main-frame load errors. The JavaScript bridge exposed as "appInterface" passes each string from
 * the page's postMessage to onMessage. The listener is stored by loadGatewayUrl, so events raised
 * before that call are dropped.
 */
package com.zalmefen.connect.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewHelper {
    private WebView webView;
    private WebViewListener listener;

    public interface WebViewListener {
        void onStart();
        void onPageFinished();
        void onMessage(String message);
        void onError();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewHelper(Context context){
        // Creating a WebView requires the UI thread, so this constructor has to be called there.
        webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        setupWebView(webView);

        // Page script reaches the bridge as appInterface.postMessage(text); only methods marked
        // @JavascriptInterface are visible to it.
        webView.addJavascriptInterface(new JsBridge(), "appInterface");
    }

    private void setupWebView(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(listener != null){
                    listener.onPageFinished();
                }
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts and other subresources are ignored, so only a failed
                // page load reaches onError.
                if(listener != null && request.isForMainFrame()){
                    listener.onError();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From M on, the newer overload above already reports main-frame errors, and its
                // super call forwards them here. This check keeps it to one onError per failure.
                if(listener != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    listener.onError();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    public void loadGatewayUrl(WebViewListener l){
        // postUrl sends the bytes as a form-encoded body. The URL comes from native code for the
        // "production" environment.
        webView.postUrl(CLibController.getInstance().getGCapURL("production"),
                "__c=CLIENT_CODE&__bid=com.example.app".getBytes());

        // The listener is set after the request is issued, and onStart is then called at once on
        // the calling thread, so l must not be null.
        listener = l;
        l.onStart();
    }

    private class JsBridge {
        @JavascriptInterface
        public void postMessage(String message){
            if(listener != null){
                listener.onMessage(message);
            }
        }
    }
}
