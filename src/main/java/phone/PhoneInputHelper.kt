/*
 * Drives a phone-number and PIN entry form from a country's example mobile number, read from
 * libphonenumber. That number's length is both the input cap and the minimum valid length, and its
 * formatted form is the field hint. setupPhoneInput runs one validation pass, then writes the dial
 * code and hint. validatePhoneField re-applies the length filter on every call, so the cap follows
 * the currently selected country. validatePhoneField and validatePinField share one display
 * scheme: gray border and no icon for neutral empty input, a check icon when valid, and a red
 * border, error icon and visible label when invalid.
 */
package phone

import android.app.Activity
import android.content.Context
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalmefen.connect.models.CountryCodeItemModel
import com.zalmefen.hcvmentertainer.R
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

class PhoneInputHelper {
    companion object {
        private fun getExampleNumber(context: Context, model: CountryCodeItemModel): String {
            // A new PhoneNumberUtil is built on every call, and model.code is passed as the
            // region. The national number is a Long, so the string holds digits only; e.g.
            // national number 7400123456 gives "7400123456", length 10.
            return PhoneNumberUtil.createInstance(context)
                .getExampleNumberForType(model.code, PhoneNumberUtil.PhoneNumberType.MOBILE).nationalNumber.toString()
        }

        // Setup phone input hint and length
        fun setupPhoneInput(
            context: Context?, mSelectedCountryCode: CountryCodeItemModel,
            tvCCS: TextView, etPhoneNo: EditText, tvInvalidNo: TextView,
        ) {
            context?.let {
                validatePhoneField(
                    it,
                    true,
                    etPhoneNo.text.toString(),
                    mSelectedCountryCode,
                    etPhoneNo,
                    tvInvalidNo
                )
            }
            tvCCS.text = mSelectedCountryCode.dial_code
            etPhoneNo.hint = formatNumberHint(context!!, mSelectedCountryCode)
        }

        // Get max length based on country
        fun getMaxPhoneLength(
            activityContext: Context,
            mSelectedCountryCode: CountryCodeItemModel,
        ): Int {
            // applyLengthFilter uses this as the cap, so a 10-digit example lets the field hold at
            // most 10 characters.
            return getExampleNumber(activityContext, mSelectedCountryCode).length
        }

        // Apply InputFilter for max phone length
        fun applyLengthFilter(
            context: Context?,
            mSelectedCountryCode: CountryCodeItemModel,
            etPhoneNo: EditText,
        ) {
            context?.let {
                // This replaces every filter already on the field, not only an earlier length
                // filter.
                etPhoneNo.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(
                        getMaxPhoneLength(it, mSelectedCountryCode)
                    ))
            }
        }


        // Format example number as hint
        fun formatNumberHint(
            activityContext: Context, mSelectedCountryCode: CountryCodeItemModel
        ): String {
            val exampleNumber: String =
                getExampleNumber(activityContext, mSelectedCountryCode)

            var formattedNumber = ""
            // Below Lollipop the hint stays empty; otherwise the digits are grouped in the style
            // of the region in model.code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                formattedNumber = PhoneNumberUtils.formatNumber(
                    exampleNumber,
                    mSelectedCountryCode.code
                )
            }
            return formattedNumber
        }


        fun validatePhoneField(
            context: Context,
            applyLengthFilter: Boolean,
            phone: String,
            mSelectedCountryCode: CountryCodeItemModel,
            etPhoneNo: EditText,
            tvInvalidNo: TextView,
        ): Boolean {

            // This runs whatever the applyLengthFilter argument is; that flag only decides how
            // empty input is treated further down.
            applyLengthFilter(context, mSelectedCountryCode, etPhoneNo)

            // replaceFirst drops the first '0', which is the leading one, e.g. "07400" becomes
            // "7400", and the call reports invalid. The text checked here is the field's own,
            // while the later checks use the phone argument.
            if (etPhoneNo.text.toString().trim().startsWith("0")) {
                etPhoneNo.setText(etPhoneNo.text.toString().replaceFirst("0", ""))
                return false
            }
            // With the cap set to the example's length, this minimum-length test passes only at
            // exactly that length; e.g. an example of length 10 rejects 9 digits.
            var isMobileValid = PhoneValidator.matchesHintLength(phone, getExampleNumber(context, mSelectedCountryCode))

            val phoneNumberUtil = PhoneNumberUtil.createInstance(context)

            // The library check runs only after the length gate passes, so empty or short input
            // never reaches parse.
            if (isMobileValid) {
                isMobileValid = phoneNumberUtil.isValidNumber(
                    phoneNumberUtil.parse(phone, mSelectedCountryCode.code)
                )

            }

            etPhoneNo.setBackgroundResource(R.drawable.drawable_runded_corner_gray_border)
            // With the flag set, empty input is neutral: no icon, no error label, and the call
            // reports valid.
            if (applyLengthFilter && phone.isEmpty()) {
                etPhoneNo.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                tvInvalidNo.visibility = View.GONE
                return true
            }

            etPhoneNo.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                if (isMobileValid) R.drawable.ic_correct else R.drawable.ic_invalid, 0
            )
            tvInvalidNo.visibility =  if (isMobileValid) View.GONE else View.VISIBLE
            tvInvalidNo.text =""

            etPhoneNo.setBackgroundResource(
                if (!isMobileValid) R.drawable.drawable_runded_corner_red_border
                else R.drawable.drawable_runded_corner_gray_border
            )
            return isMobileValid
        }

        /**
         * Follows the same display rules as validatePhoneField, where valid means exactly six
         * characters read from the field.
         */
        fun validatePinField(
            applyFilterType: Boolean,
            etPin: EditText,
            tvInvalid: TextView
        ): Boolean {
            val pin = etPin.text.toString()
            val isOTPValid = PhoneValidator.isValidOtp(pin)

            etPin.setBackgroundResource(R.drawable.drawable_runded_corner_gray_border)
            if (applyFilterType && pin.isEmpty()) {
                etPin.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                tvInvalid.visibility = View.GONE
                return true
            }

            etPin.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                (if (isOTPValid) R.drawable.ic_correct else R.drawable.ic_invalid), 0
            )
            tvInvalid.visibility = if (isOTPValid) View.GONE else View.VISIBLE
            tvInvalid.text =""

            etPin.setBackgroundResource(
                if (!isOTPValid) R.drawable.drawable_runded_corner_red_border
                else R.drawable.drawable_runded_corner_gray_border
            )
            return isOTPValid

        }

        /**
         * In this icon-only variant the pin is passed in rather than read from a field. With
         * applyFilterType set, empty input clears the image and reports valid.
         */
        fun validatePinWithIcon(
            context: Activity,
            applyFilterType: Boolean,
            pin: String,
            ivValidation: ImageView
        ): Boolean {
            val isOTPValid = PhoneValidator.isValidOtp(pin)

            if (applyFilterType && pin.isEmpty()) {
                ivValidation.setImageDrawable(null)
                return true
            }

            if (isOTPValid){
                ivValidation.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_correct)
                )
                ivValidation.visibility =  View.VISIBLE
            }

            else{
                ivValidation.visibility =  View.VISIBLE
                ivValidation.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_invalid)
                )
            }

            return isOTPValid

        }

    }

}
