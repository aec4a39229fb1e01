/*
 * Collects a phone number with a country code, checks it, and requests an OTP for it.
 * onViewCreated wires the view model, the result observer and the click and text listeners, then
 * starts CountryCodeLoader, whose first entry becomes the default country unless one is already
 * selected. Submit validates the number, fetches a reCAPTCHA token through ReCaptchaManager and
 * passes it to the view model's resendOtp. The observed send result then leads to OTP
 * verification, to the already-linked screen, or to the server message. selectedCountry and
 * countryCodes are shared state read by validation, number building and the country picker.
 */
package com.zalmefen.connect.credentials.otp

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.zalmefen.connect.models.CountryCodeItemModel
import com.zalmefen.connect.models.SendOtpApiResponse
import com.zalmefen.connect.utils.CountryCodeLoader
import com.zalmefen.connect.utils.ReCaptchaManager
import com.zalmefen.hcvmentertainer.R
import countrycode.CountryCodePickerDialog
import kotlinx.android.synthetic.main.fragment_mobile_no.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import login.LoginViewModel
import phone.PhoneInputHelper
import phone.requestFocusAndShowKeyboard
import ui.base.Event
import ui.base.BaseFragment

class MobileNoFragment : BaseFragment(), View.OnClickListener {

    private val viewModel by viewModels<LoginViewModel>()
    /**
     * Stays null until the loader callback or the picker sets it; while null, setupView skips
     * input setup, typing runs no validation and Submit does nothing.
     */
    private var selectedCountry: CountryCodeItemModel? = null
    /**
     * Stays empty until the loader callback runs with no country selected; while empty, tapping
     * the country code does not open the picker.
     */
    private var countryCodes: List<CountryCodeItemModel> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_mobile_no, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        observeViewModel()
        setupView()
        // countryCodes is also assigned only inside this guard, so if a country is already
        // selected the loaded list is not stored here.
        CountryCodeLoader(requireContext()) { countryCodeList ->
            // Only pick a default country if none was chosen yet
            if (selectedCountry == null) {
                selectedCountry = countryCodeList.getOrNull(0)
                countryCodes = countryCodeList
                selectedCountry?.let {
                    PhoneInputHelper.setupPhoneInput(
                        context = context,
                        mSelectedCountryCode = it,
                        tvCCS = tvCCS, etPhoneNo = etPhoneNo, tvInvalidNo = tvInvalidNo
                    )
                }
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Observing with viewLifecycleOwner ties the observer to the view, so results stop
        // arriving once the view is destroyed.
        viewModel.getSendOtpResult().observe(viewLifecycleOwner, ::onOtpResponse)
    }

    override fun setupView() {
        super.setupView()
        // selectedCountry is still null when this first runs, because the loader has not reported
        // yet, so this setup only applies when the view is created again while the fragment still
        // holds a country.
        selectedCountry?.let {
            PhoneInputHelper.setupPhoneInput(
                context = context,
                mSelectedCountryCode = it,
                tvCCS = tvCCS, etPhoneNo = etPhoneNo, tvInvalidNo = tvInvalidNo
            )
        }
        ivBack.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        tvCCS.setOnClickListener(this)
        etPhoneNo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {}

            override fun onTextChanged(
                text: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {}

            override fun afterTextChanged(editable: Editable?) {
                // Re-validate the number while the user types
                GlobalScope.launch(Dispatchers.Main) {
                    context?.let { context ->
                        selectedCountry?.let { selected ->
                            PhoneInputHelper.validatePhoneField(
                                context, true, etPhoneNo.text.toString(), selected, etPhoneNo, tvInvalidNo
                            )
                        }
                    }
                }
            }
        })
    }

    private fun onOtpResponse(event: Event<SendOtpApiResponse>) {
        // Only content that getContentIfNotHandled returns is acted on; a null result does
        // nothing. When both otp_sent and already_linked are true, otp_sent wins and the user goes
        // to OTP verification.
        event.getContentIfNotHandled()?.let {
            if (it.data.otp_sent) {
                findNavController().navigate(LoginDirections.actionToVerifyOtp(buildPhoneNumber()))
            } else if (it.data.already_linked) {
                findNavController().navigate(LoginDirections.actionToAlreadyLinked(buildPhoneNumber()))
            } else {
                showMessage(it.message)
            }
        }
    }

    private fun buildPhoneNumber(): String {
        // Example: dial_code "+1" and input "5550100" give "+15550100"; with no selection or a
        // null dial_code the text in tvCCS is used as the prefix instead.
        return if (selectedCountry?.dial_code != null) {
            "${selectedCountry?.dial_code}${etPhoneNo.text}"
        } else {
            "${tvCCS.text}${etPhoneNo.text}"
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            btnSubmit -> {
                // Submit validates with applyLengthFilter false, and only a passing number starts
                // the token fetch in the view's lifecycleScope.
                selectedCountry?.let { selected ->
                    if (
                        PhoneInputHelper.validatePhoneField(
                            context = requireContext(),
                            applyLengthFilter = false,
                            phone = etPhoneNo.text.toString(),
                            mSelectedCountryCode = selected,
                            etPhoneNo = etPhoneNo,
                            tvInvalidNo = tvInvalidNo
                        )
                    ) {
                        ReCaptchaManager.fetchToken(
                            requireContext(),
                            viewLifecycleOwner.lifecycleScope,
                            object : ReCaptchaManager.CaptchaListener {
                                override fun onStart() {
                                    setLoading(true)
                                }

                                override fun onErrorMessage(message: String) {
                                    setLoading(false)
                                    showError(message)
                                }

                                override fun onToken(token: String) {
                                    setLoading(false)
                                    // The request takes the code from the tvCCS text, not from
                                    // selectedCountry.dial_code.
                                    viewModel.resendOtp(
                                        tvCCS.text.toString(), etPhoneNo.text.toString(), token
                                    )
                                }

                                override fun onDisabled() {
                                    // With the captcha disabled, the OTP request is sent with a
                                    // null token.
                                    viewModel.resendOtp(
                                        tvCCS.text.toString(), etPhoneNo.text.toString(), null
                                    )
                                }

                                override fun onError() {
                                    setLoading(false)
                                }
                            }
                        )
                    }
                }
            }

            tvCCS -> showCountryPicker()
            ivBack -> navigateBack()
        }
    }

    private fun showCountryPicker() {
        // With no codes loaded, a tap on the country code is ignored.
        if (countryCodes.isEmpty()) return

        val picker = CountryCodePickerDialog(
            countryCodes = countryCodes,
            listener = object : CountryCodePickerDialog.OnCountrySelectedListener {
                override fun onCountrySelected(country: CountryCodeItemModel) {
                    // The chosen country replaces the current selection, and setupPhoneInput runs
                    // again so the code label and number field match it before the field gets
                    // focus.
                    selectedCountry = country
                    PhoneInputHelper.setupPhoneInput(
                        context = context,
                        mSelectedCountryCode = country,
                        tvCCS = tvCCS, etPhoneNo = etPhoneNo, tvInvalidNo = tvInvalidNo
                    )
                    etPhoneNo.requestFocusAndShowKeyboard()
                }
            }
        )
        // The picker is shown through the activity's fragment manager, under the tag from
        // dialogTag().
        picker.show(activity?.supportFragmentManager!!, dialogTag())
    }
}
