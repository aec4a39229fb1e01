/*
 * Tests the OTP screen for a number with no account, reached in openTheOtpScreen by submitting the
 * national part of NUMBER from the landing screen. The code comes from the backend's OTP record
 * for NUMBER through otpOf. It is either typed a digit per box with typeCode or delivered in an
 * SmsRetriever broadcast. assertPasswordStepOpens then expects the verify request, a new
 * CredentialsFragmentActivity on the password step, and the first screen back on the mobile
 * fragment.
 */
package com.zalmefen.connect.credentials;

import static com.zalmefen.connect.credentials.SignInScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zalmefen.hcvmentertainer.R;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import testhost.AppHost;
import testhost.AppTestRunner;

/** The OTP of a number that no account holds yet, typed in or read from the SMS. */
@RunWith(AppTestRunner.class)
public class OtpTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    /**
     * The full form of the number typed in openTheOtpScreen, +971 with 501234567, used as the key
     * for otpOf.
     */
    private static final String NUMBER = "+971501234567";
    /**
     * The six OTP boxes in order; typeCode puts digit i into BOXES[i].
     */
    private static final int[] BOXES = {R.id.etTxtFirst, R.id.etTxtSec, R.id.etTxtThird, R.id.etTxtFourth,
            R.id.etTxtFivth, R.id.etTxtSixth};

    private CredentialsFragmentActivity screen;

    @Before
    public void openTheOtpScreen() {
        screen = openFromLanding();
        type(screen, R.id.etPhoneNo, "501234567");
        click(screen, R.id.btnSubmit);
        AppHost.waitFor("the OTP screen", () -> screenOf(screen) == R.id.otpFragment);
    }

    private void typeCode(String code) {
        // The code must have at least six characters, or substring throws.
        for (int i = 0; i < 6; i++) {
            type(screen, BOXES[i], code.substring(i, i + 1));
        }
    }

    /** The verified number opens the password step in a new CredentialsFragmentActivity. */
    private void assertPasswordStepOpens() {
        AppHost.waitFor("the verification", () -> !requests("/otp/verify").isEmpty());
        // The next activity starts in the background, so the test waits until one is queued before
        // openNext builds it.
        AppHost.waitFor("the password step", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CredentialsFragmentActivity next = (CredentialsFragmentActivity) openNext(CredentialsFragmentActivity.class);
        assertEquals(R.id.passwordFragment, screenOf(next));
        assertEquals(R.id.mobileFragment, screenOf(screen));
    }

    @Test
    public void theSixDigitsTypedInAreVerified() {
        String code = otpOf(NUMBER).get("code").getAsString();
        typeCode(code);
        assertPasswordStepOpens();
        assertEquals(code, requests("/otp/verify").get(0).params().get("otp_code"));
        assertEquals("501234567", requests("/otp/verify").get(0).params().get("phone_number"));
        assertTrue(otpOf(NUMBER).get("verified").getAsBoolean());
    }

    @Test
    public void theCodeIsReadFromTheSmsTheHostHandsOver() {
        // The broadcast the SMS Retriever API would deliver: SUCCESS status and the SMS text from
        // the OTP record, so the app must read the code with nothing typed.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, otpOf(NUMBER).get("sms").getAsString());
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        assertPasswordStepOpens();
        assertEquals(otpOf(NUMBER).get("code").getAsString(), requests("/otp/verify").get(0).params().get("otp_code"));
    }

    @Test
    public void aWrongCodeShowsTheErrorAndResendSendsANewOne() {
        String code = otpOf(NUMBER).get("code").getAsString();
        // Any code other than the real one is wrong; using 111111 when the real code is 000000
        // keeps the two different.
        typeCode(code.equals("000000") ? "111111" : "000000");
        dialogShowing("The code is not correct.");
        // After the error the boxes are cleared, as the empty first box shows.
        assertEquals("", text(screen, R.id.etTxtFirst));

        // Id of the current OTP record; a resend must create a new record, so the id must change.
        long first = otpOf(NUMBER).get("id").getAsLong();
        click(screen, R.id.tvResend);
        AppHost.waitFor("the new code", () -> requests("/otp/send").size() == 2);
        dialogShowing("We sent a code to " + NUMBER);
        assertNotEquals(first, otpOf(NUMBER).get("id").getAsLong());
    }
}
