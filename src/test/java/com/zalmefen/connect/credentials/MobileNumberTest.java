/*
 * Exercises the mobile number screen that opens from the landing screen: the country picker,
 * number validation and where a submit leads. Each test starts from a new screen made in open(). A
 * valid new number must produce an OTP send with the chosen code, and an invalid one must send
 * nothing. A number that has an account goes to the password screen with the full international
 * number.
 */
package com.zalmefen.connect.credentials;

import static com.zalmefen.connect.credentials.SignInScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.zalmefen.hcvmentertainer.R;

import org.junit.Before;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import testhost.AppHost;
import testhost.AppTestRunner;

/** The mobile number screen that ActivityLanding opens for a signed-out user. */
@RunWith(AppTestRunner.class)
public class MobileNumberTest {

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    /**
     * A new screen is opened before each test, so state from one test does not carry over.
     */
    private CredentialsFragmentActivity screen;

    @Before
    public void open() {
        screen = openFromLanding();
    }

    @Test
    public void pickACountryTypeANumberAndTheOtpIsSent() {
        assertEquals(R.id.mobileFragment, screenOf(screen));
        assertEquals("+971", text(screen, R.id.tvCCS));

        click(screen, R.id.tvCCS);
        AppHost.waitFor("the picker", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_country_codes);
        // Row 1 of the picker is expected to show +966 (SA); performItemClick at position 1 picks
        // it as a tap would, and the sheet must close.
        assertEquals("+966 (SA)", rows.getAdapter().getItem(1));
        rows.performItemClick(null, 1, 1);
        AppHost.waitFor("the pick", () -> text(screen, R.id.tvCCS).equals("+966"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(screen, R.id.etPhoneNo, "512345678");
        assertFalse(visible(screen, R.id.tvInvalidNo));
        click(screen, R.id.btnSubmit);
        AppHost.waitFor("the OTP screen", () -> screenOf(screen) == R.id.otpFragment);
        assertEquals("+966", requests("/otp/send").get(0).params().get("country_code"));
        assertEquals("512345678", requests("/otp/send").get(0).params().get("phone_number"));
        // The OTP is read back from the store by full number; its code has six digits, one per OTP
        // box.
        assertEquals(6, otpOf("+966512345678").get("code").getAsString().length());
    }

    @Test
    public void anInvalidNumberIsMarkedAndNotSent() {
        // A leading 0 is dropped as it is typed: '0501234' shows as '501234'.
        type(screen, R.id.etPhoneNo, "0501234");
        assertEquals("501234", text(screen, R.id.etPhoneNo));
        // as long as the example number, but 59... is no UAE mobile number
        type(screen, R.id.etPhoneNo, "590000000");
        assertTrue(visible(screen, R.id.tvInvalidNo));
        click(screen, R.id.btnSubmit);
        assertTrue(visible(screen, R.id.tvInvalidNo));
        // A number that is too short is refused on submit as well; the screen stays on the mobile
        // fragment and no OTP request is made.
        type(screen, R.id.etPhoneNo, "50123");
        click(screen, R.id.btnSubmit);
        assertTrue(visible(screen, R.id.tvInvalidNo));
        assertEquals(R.id.mobileFragment, screenOf(screen));
        assertTrue(requests("/otp/send").isEmpty());
    }

    @Test
    public void aNumberLinkedToAnAccountGoesToThePassword() {
        type(screen, R.id.etPhoneNo, "500000001");
        click(screen, R.id.btnSubmit);
        AppHost.waitFor("the password screen", () -> screenOf(screen) == R.id.passwordFragment);
        // The password fragment gets the code and the number joined, for example +971 and
        // 500000001 as +971500000001.
        assertEquals("+971500000001", nav(screen).getBackStackEntry(R.id.passwordFragment).getArguments().getString("phone"));
    }
}
