/*
 * Static helpers that parse a stored number with libphonenumber and apply simple length checks.
 * Both parsing helpers add a "+" when it is missing and pass an empty default region, so the input
 * must begin with a country calling code. Any parse failure returns an empty string instead of
 * throwing.
 */
package phone

import android.content.Context
import android.util.Patterns
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.util.regex.Pattern

class PhoneValidator {
    companion object {
        private val NAME_PATTERN: Pattern = Pattern.compile(
            "^[\\u0600-\\u065F\\u066A-\\u06EF\\u06FA-\\u06FFa-zA-Z]+\$"
        )

        /**
         * Returns only "+" followed by the country calling code; e.g. "447400123456" is parsed as
         * "+447400123456" and gives "+44".
         */
        fun toInternationalFormat(context: Context, phoneNo: String): String {
            return try {
                val parsedMobileNumber = PhoneNumberUtil.createInstance(context).parse(
                    if(phoneNo.startsWith("+")) phoneNo else "+$phoneNo", "")
                val nationalNumber = parsedMobileNumber.nationalNumber
                val countryCode = parsedMobileNumber.countryCode
                nationalNumber.toString()
                "+" + countryCode
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Returns the national number's digits; the same "447400123456" gives "7400123456".
         */
        fun getNationalNumber(context: Context, phoneNo: String): String {
            return try {
                val parsedMobileNumber = PhoneNumberUtil.createInstance(context).parse(
                    if(phoneNo.startsWith("+")) phoneNo else "+$phoneNo", "")
                val nationalNumber = parsedMobileNumber.nationalNumber
                val countryCode = parsedMobileNumber.countryCode
                "+" + countryCode
                nationalNumber.toString()
            } catch (e: Exception) {
                ""
            }
        }


        fun isValidEmail(email: String): Boolean {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }

        /**
         * Spaces are stripped from the hint first, so a formatted hint "7400 123456" still sets a
         * minimum of 10 characters.
         */
        fun matchesHintLength(number: String, hint: String): Boolean {
            val hintWithoutSpaces = hint.replace(" ", "")
            return number.length >= hintWithoutSpaces.length
        }

        /**
         * Only the character count is checked here; the characters are not required to be digits.
         */
        fun isValidOtp(number: String): Boolean {
            return number.length == 6
        }

    }
}
