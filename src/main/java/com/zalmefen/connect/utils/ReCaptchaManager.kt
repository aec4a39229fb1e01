/*
 * Fetches a captcha token by loading a page in an off-screen WebView and waiting for the page's
 * script to post the token back, then reports the outcome through one shared listener. fetchToken
 * cancels any earlier timeout, checks that verification is enabled and a network is present, and
 * then loadCaptcha POSTs to a URL from CLibController and starts a ten-second timeout job. The
 * page calls postMessage on the bridge, which cancels the timeout and passes on the token or an
 * error. CaptchaWebViewClient reports page-load failures in the same way. listener and fetchJob
 * live on the object, so each new call replaces the previous fetch's listener.
 */
package com.zalmefen.connect.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.http.SslError
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.LifecycleCoroutineScope
import com.zalmefen.hcvmentertainer.R
import app.data.lookup.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ReCaptchaManager {

    /**
     * fetchToken calls exactly one of onDisabled, onErrorMessage or onStart right away; after
     * onStart, onToken or onError comes later from the bridge, the page client or the timeout.
     */
    interface CaptchaListener {
        fun onStart()
        fun onToken(token: String)
        fun onDisabled()
        fun onErrorMessage(message: String)
        fun onError()
    }

    /**
     * The bridge, page client and timeout read this when they fire, so they report to whichever
     * listener the latest fetchToken stored.
     */
    var listener: CaptchaListener? = null
    var fetchJob: Job? = null
    fun fetchToken(
        context: Context,
        scope: LifecycleCoroutineScope,
        listener: CaptchaListener
    ) {
        // Cancelling first stops an earlier timeout from firing onError on the listener stored
        // next.
        cancelFetch()
        this.listener = listener
        // When verification is off, no WebView is created and only onDisabled is called.
        if (AppHelper.isCaptchaVerificationEnabled()) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                listener.onStart()
                loadCaptcha(context, scope)
            } else {
                val message = context.getString(R.string.internet_connection_issue)
                listener.onErrorMessage(message)
            }
        } else {
            listener.onDisabled()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun loadCaptcha(context: Context, scope: LifecycleCoroutineScope) {
        // Not added to any layout here; it exists only to run the captcha page's script.
        val webView = WebView(context)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true)
        webSettings.domStorageEnabled = true
        webView.webViewClient = CaptchaWebViewClient()
        val webViewJavascriptInterface = WebViewJavascriptInterface(context, scope)
        // The page calls postMessage under this name, and the timeout removes it before destroying
        // the view.
        webView.addJavascriptInterface(webViewJavascriptInterface, "appInterface")
        val appId = context.packageName
        // postUrl sends this as a form-encoded body, with the package name as the second field.
        val postParams = "__c=hcvm&__bid=$appId"
        val vgURL =
            CLibController.getInstance().getGCapURL("production")
        webView.postUrl(vgURL, postParams.encodeToByteArray())
        // Because the job runs in the lifecycle scope, it ends with that scope; a cancelled job
        // never reaches the cleanup below.
        fetchJob = scope.launch {
            // Give up if no token has been posted back within ten seconds
            delay(10 * 1000)
            try {
                // LifecycleCoroutineScope dispatches to the main thread, which the WebView calls
                // here require.
                webView.removeJavascriptInterface("appInterface")
                webView.destroy()
                listener?.onError()
                // Clearing both means a postMessage or page error that arrives after the timeout
                // reaches no listener.
                listener = null
                fetchJob = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * This only cancels the job; fetchJob and listener keep their values.
     */
    fun cancelFetch() {
        try {
            fetchJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class WebViewJavascriptInterface(context: Context, private val scope: LifecycleCoroutineScope) {
        /**
         * JavaScript calls this on a WebView background thread, so the work moves to the main
         * thread before it touches shared state.
         */
        @JavascriptInterface
        fun postMessage(token: String?) {
            scope.launch {
                withContext(Dispatchers.Main) {
                    // A null or empty token counts as failure: postMessage("") gives onError,
                    // while postMessage("abc") gives onToken("abc").
                    if (token.isNullOrEmpty()) {
                        cancelFetch()
                        listener?.onError()
                    } else {
                        cancelFetch()
                        listener?.onToken(token)
                    }
                }
            }
        }

    }

    /**
     * Any load failure of the page itself below ends the fetch by cancelling the timeout and
     * reporting onError(); the base class hands a main-frame error on to the legacy onReceivedError.
     */
    class CaptchaWebViewClient : WebViewClient() {
        /**
         * The base class cancels the certificate request, and then the fetch is reported as
         * failed.
         */
        override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
            super.onReceivedClientCertRequest(view, request)
            cancelFetch()
            listener?.onError()
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            cancelFetch()
            listener?.onError()
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView?,
            handler: HttpAuthHandler?,
            host: String?,
            realm: String?
        ) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
            cancelFetch()
            listener?.onError()
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // Only main-frame HTTP errors end the fetch; a failing sub-resource such as an image
            // on the page is ignored.
            if (request?.isForMainFrame != true) return
            cancelFetch()
            listener?.onError()
        }

        /**
         * The base class cancels the load, and the failure is reported instead of going on.
         */
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)
            cancelFetch()
            listener?.onError()
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // This override neither cancels nor reports, so a main-frame error is reported once,
            // through the legacy override above, and not twice.
            super.onReceivedError(view, request, error)
        }
    }
}
