/*
 * Checks PhoneValidator's companion functions with libphonenumber's real metadata, which needs the
 * Android context Robolectric provides.
 */
package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The number and OTP rules that the sign-in screens rest on, with libphonenumber's real metadata. */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void splitsAnInternationalNumberIntoCountryCodeAndNationalNumber() {
        // toInternationalFormat returns only the country calling code, here +971 for a number
        // given without its plus sign, while getNationalNumber returns the digits after it.
        assertEquals("+971", PhoneValidator.Companion.toInternationalFormat(context, "971501234567"));
        assertEquals("501234567", PhoneValidator.Companion.getNationalNumber(context, "+971501234567"));
    }

    @Test
    public void anUnparsableNumberGivesAnEmptyString() {
        // Input that cannot be parsed, letters or an empty string, gives an empty string rather
        // than an exception.
        assertEquals("", PhoneValidator.Companion.toInternationalFormat(context, "abc"));
        assertEquals("", PhoneValidator.Companion.getNationalNumber(context, ""));
    }

    @Test
    public void otpAndHintLengthRules() {
        assertTrue(PhoneValidator.Companion.isValidOtp("123456"));
        assertFalse(PhoneValidator.Companion.isValidOtp("12345"));
        // The hint's spaces do not count: its nine digits match the nine-digit number, and a
        // seven-digit number does not.
        assertTrue(PhoneValidator.Companion.matchesHintLength("501234567", "50 123 4567"));
        assertFalse(PhoneValidator.Companion.matchesHintLength("5012345", "50 123 4567"));
    }
}
