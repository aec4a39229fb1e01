/*
 * Checks that the OTP send waits for a ReCAPTCHA token only when the backend config asks for one.
 * Each test goes through submitNumber, which opens the mobile number screen from the landing
 * screen and submits a national number. The @After hook turns captcha off again in the shared
 * config, so a failing test does not leave it on. With captcha on, the test posts the form itself
 * and pulls the token out of the returned page with a regex. It hands the token to the app's
 * JavaScript interface, then checks that the token went out as __gct and was marked used in the
 * store.
 */
package com.zalmefen.connect.credentials;

import static com.zalmefen.connect.credentials.SignInScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.gson.JsonObject;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.ReCaptchaManager;
import com.zalmefen.hcvmentertainer.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * ReCAPTCHA before the OTP is sent. Robolectric's WebView runs no script, so with
 * captcha on the test does what the stand-in's page does in a real WebView: it loads the page that
 * c_game.getGCapURL names with the form ReCaptchaManager posts, and hands the page's token to the
 * JavaScript interface the app registers ("appInterface": ReCaptchaManager.WebViewJavascriptInterface).
 */
@RunWith(AppTestRunner.class)
public class CaptchaTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    /**
     * The live config object in the backend store; changes to it apply to the app's next config
     * read.
     */
    private static JsonObject config() {
        return AppHost.server().store().getAsJsonObject("config");
    }

    @After
    public void captchaOff() {
        config().addProperty("isCaptchaVerification", "false");
    }

    /**
     * Does not wait for a result, because the next screen depends on whether captcha is on.
     */
    private CredentialsFragmentActivity submitNumber(String nationalNumber) {
        CredentialsFragmentActivity screen = openFromLanding();
        type(screen, R.id.etPhoneNo, nationalNumber);
        click(screen, R.id.btnSubmit);
        return screen;
    }

    @Test
    public void offTheOtpIsSentWithoutAToken() {
        CredentialsFragmentActivity screen = submitNumber("501230001");
        AppHost.waitFor("the OTP screen", () -> screenOf(screen) == R.id.otpFragment);
        assertFalse(requests("/otp/send").get(0).params().containsKey("__gct"));
        assertTrue(requests("/captcha").isEmpty());
    }

    @Test
    public void onThePagesTokenGoesWithTheRequestOnce() throws Exception {
        config().addProperty("isCaptchaVerification", "true");
        CredentialsFragmentActivity screen = submitNumber("501230002");
        // the hidden WebView has posted to the captcha page and the 10 s timeout runs
        assertNotNull(ReCaptchaManager.INSTANCE.getFetchJob());
        assertTrue(requests("/otp/send").isEmpty());

        // Posts the same fields as the app's WebView, __c and __bid with the app package, to the
        // production captcha URL and reads back the page HTML.
        String page = post(CLibController.getInstance().getGCapURL("production"), "__c=hcvm&__bid=" + screen.getPackageName());
        // The page passes its token by calling appInterface.postMessage with a quoted string;
        // group 1 captures that string, which cannot contain a quote.
        Matcher script = Pattern.compile("appInterface\\.postMessage\\(\"([^\"]+)\"\\)").matcher(page);
        // The page is the failure message, so a page without the call shows its HTML.
        assertTrue(page, script.find());
        // The fragment currently shown in the nav host, whose view lifecycle scope the interface
        // is built with.
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.nav_host).getChildFragmentManager().getPrimaryNavigationFragment();
        new ReCaptchaManager.WebViewJavascriptInterface(screen,
                LifecycleOwnerKt.getLifecycleScope(shown.getViewLifecycleOwner())).postMessage(script.group(1));

        AppHost.waitFor("the OTP screen", () -> screenOf(screen) == R.id.otpFragment);
        assertEquals(script.group(1), requests("/otp/send").get(0).params().get("__gct"));
        // Data.find looks up the captcha_tokens entry whose token field matches, and its used flag
        // must be set.
        assertTrue(Data.flag(Data.find(AppHost.server().store(), "captcha_tokens", "token", script.group(1)), "used"));
    }

    /**
     * Writes the form body before reading the response; getInputStream throws on an error status,
     * so a failing captcha page fails the test.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8);
    }
}
