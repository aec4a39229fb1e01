package countrycode

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zalmefen.connect.models.CountryCodeItemModel
import com.zalmefen.hcvmentertainer.R

/**
 * The country code picker of the phone number screens (the code also names it
 * countrypicker.CountryPickerDialog): one row per country code, "+971 (AE)"; a tap hands the
 * country to the listener and closes the picker.
 */
class CountryCodePickerDialog(
    private val countryCodes: List<CountryCodeItemModel>,
    private val listener: OnCountrySelectedListener
) : DialogFragment() {

    interface OnCountrySelectedListener {
        fun onCountrySelected(countryCode: CountryCodeItemModel)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rows = countryCodes.map { "${it.dial_code} (${it.code})" }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_country_code)
            .setItems(rows) { _, which -> listener.onCountrySelected(countryCodes[which]) }
            .create()
    }
}
