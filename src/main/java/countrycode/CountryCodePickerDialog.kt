package countrycode

import android.widget.ArrayAdapter
import android.widget.ListView
import com.zalmefen.connect.models.CountryCodeItemModel
import com.zalmefen.hcvmentertainer.R
import ui.base.BaseBottomSheetFragment

/**
 * The country code picker of the phone number screens (the code also names it
 * countrypicker.CountryPickerDialog), a bottom sheet: one row per country code, "+971 (AE)"; a tap
 * hands the country to the listener and closes the picker.
 */
class CountryCodePickerDialog(
    private val countryCodes: List<CountryCodeItemModel>,
    private val listener: OnCountrySelectedListener
) : BaseBottomSheetFragment() {

    interface OnCountrySelectedListener {
        fun onCountrySelected(countryCode: CountryCodeItemModel)
    }

    override fun getLayoutId(): Int = R.layout.sheet_country_code_picker

    override fun setupViews() {
        val rows = requireView().findViewById<ListView>(R.id.lv_country_codes)
        rows.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            countryCodes.map { "${it.dial_code} (${it.code})" })
        rows.setOnItemClickListener { _, _, which, _ ->
            listener.onCountrySelected(countryCodes[which])
            dismiss()
        }
    }
}
