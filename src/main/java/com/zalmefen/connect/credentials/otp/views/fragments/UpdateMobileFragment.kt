/*
 * Lets the user enter or change a phone number, requests a one-time code for it, and moves to the
 * code screen once the server reports it was sent. On view creation it binds and observes the view
 * model, then fills the dial code and number. It then loads the country list; the list decides
 * which country drives the hint and the validation. Each text edit re-validates the number, and
 * submit validates, fetches a reCAPTCHA token and calls the view model. A country picked in the
 * picker always takes precedence over one matched by dial code.
 */
package com.zalmefen.connect.credentials.otp.views.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import ui.base.Event
import ui.base.BaseFragment
import com.zalmefen.connect.credentials.UpdateMobileActivity
import com.zalmefen.connect.models.CountryCodeItemModel
import com.zalmefen.connect.models.SendOtpApiResponse
import com.zalmefen.connect.utils.CountryCodeLoader
import com.zalmefen.connect.utils.ReCaptchaManager
import com.zalmefen.hcvmentertainer.R
import countrycode.CountryCodePickerDialog
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import kotlinx.android.synthetic.main.fragment_update_mobile.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import login.LoginViewModel
import phone.PhoneInputHelper
import phone.navigateSafely
import phone.requestFocusAndShowKeyboard
import app.data.lookup.SessionPrefs

class UpdateMobileFragment : BaseFragment(), View.OnClickListener {

	private val viewModel: LoginViewModel by viewModels()
	/**
	 * Set by onCountriesLoaded; the picker stays a no-op until it is set.
	 */
	private var countryList: List<CountryCodeItemModel>? = null
	/**
	 * The country chosen in the picker, or the first list entry when both fields start empty.
	 */
	private var selectedCountry: CountryCodeItemModel? = null
	/**
	 * The list entry whose dial code equalled the tvCCS text when the list loaded.
	 */
	private var matchedCountry: CountryCodeItemModel? = null
	/**
	 * Number from the last successful send; setupView refills both fields from it when the view is
	 * rebuilt while this instance survives.
	 */
	private var fullMobileNo: String? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		inflater.inflate(R.layout.fragment_update_mobile, container, false)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		bindViewModel(viewModel)
		observeViewModel()
		setupView()
		// setupView runs first so that tvCCS already holds the parsed dial code that
		// onCountriesLoaded matches against.
		loadCountries()
	}

	override fun observeViewModel() {
		super.observeViewModel()
		viewModel.getSendOtpResult().observe(viewLifecycleOwner, ::onOtpResponse)
	}

	override fun setupView() {
		super.setupView()
		// The extra defaults to true, so a missing extra is treated as the change-number flow with
		// a visible back arrow.
		if (activity?.intent?.getBooleanExtra(UpdateMobileActivity.IS_CHANGE_NUMBER, true) == true) {
			tvTitle.text = getString(R.string.change_phone_number)
			ivBack.visibility = View.VISIBLE
		} else {
			tvTitle.text = getString(R.string.verify_phone_number)
			ivBack.visibility = View.INVISIBLE
		}
		// A previously sent number fills both fields; otherwise only the dial code is taken from
		// the stored session number and the number field is left empty.
		if (!fullMobileNo.isNullOrEmpty()) {
			setPhoneNumber(fullMobileNo!!, true)
		} else {
			val userMobile = SessionPrefs.getMobileNo(requireContext())
			setPhoneNumber(userMobile, false)
		}
		ivBack.setOnClickListener(this)
		tvCCS.setOnClickListener(this)
		btnSubmit.setOnClickListener(this)
		etPhoneNo.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

			override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

			override fun afterTextChanged(editable: Editable?) {
				GlobalScope.launch(Dispatchers.Main) { validatePhone(true) }
			}
		})
		// In the verify flow the back press is swallowed; binding to viewLifecycleOwner removes
		// the callback with the view.
		if (!requireActivity().intent.getBooleanExtra(
				UpdateMobileActivity.IS_CHANGE_NUMBER,
				true
			)
		) {
			requireActivity().onBackPressedDispatcher.addCallback(
				viewLifecycleOwner,
				BackPressCallback()
			)
		}
	}

	override fun onClick(view: View?) {
		when (view) {
			ivBack -> {
				navigateBack()
			}

			tvCCS -> {
				showCountryPicker()
			}

			btnSubmit -> {
				submitPhone()
			}
		}
	}

	private fun loadCountries() {
		CountryCodeLoader(requireContext()) { onCountriesLoaded(it) }
	}

	private fun onCountriesLoaded(list: List<CountryCodeItemModel>) {
		try {
			countryList = list
			for (item in list) {
				// Compares ignoring case against the trimmed tvCCS text, and the first match wins;
				// for example, "+44" picks the first item whose dial_code is "+44".
				if (item.dial_code.equals(tvCCS.text.toString().trim(), true)) {
					matchedCountry = item
					updateCountryView()
					break
				}
			}
			// With nothing prefilled, the first country becomes the default; an empty list leaves
			// selectedCountry null.
			if (tvCCS.text.isEmpty() && etPhoneNo.text.isEmpty()) {
				selectedCountry = list.getOrNull(0)
				updateCountryView()
			}
		} catch (_: Exception) {
		}
	}

	private fun showCountryPicker() {
		val list = countryList ?: return
		val dialog = CountryCodePickerDialog(list, object :
			CountryCodePickerDialog.OnCountrySelectedListener {

			override fun onCountrySelected(countryCode: CountryCodeItemModel) {
				selectedCountry = countryCode

				PhoneInputHelper.setupPhoneInput(
					context,
					selectedCountry!!,
					tvCCS,
					etPhoneNo,
					tvInvalidNo
				)

				etPhoneNo.requestFocusAndShowKeyboard()
			}
		})

		dialog.show(activity?.supportFragmentManager!!, dialogTag())
	}

	private fun submitPhone() {
		val fullMobileNo = "${tvCCS.text}${etPhoneNo.text}"
		if (validatePhone(false)) {
			requestOtp(fullMobileNo)
		}
	}

	private fun updateCountryView() {
		// A picked country wins over a matched one; with neither set, the view is left unchanged.
		val country = selectedCountry ?: matchedCountry ?: return
		tvCCS.text = country.dial_code
		val hint = PhoneInputHelper.formatNumberHint(requireActivity(), country)
		etPhoneNo.hint = hint
	}

	private fun validatePhone(isGoingTop: Boolean): Boolean {
		// Without a known country the number counts as invalid, so submit does nothing until a
		// country is known.
		val country = selectedCountry ?: matchedCountry ?: return false
		return PhoneInputHelper.validatePhoneField(
			context = requireContext(),
			applyLengthFilter = isGoingTop,
			phone = etPhoneNo.text.toString(),
			mSelectedCountryCode = country,
			etPhoneNo = etPhoneNo,
			tvInvalidNo = tvInvalidNo,
		)
	}

	/**
	 * Uses the picked dial code when there is one, else the tvCCS text; for example, "+1" and
	 * "5550100" give "+15550100".
	 */
	private fun buildFullNumber(): String =
		selectedCountry?.dial_code?.plus(etPhoneNo.text)
			?: "${tvCCS.text}${etPhoneNo.text}"

	private fun setPhoneNumber(mobileWithCountryCode: String, isAddNo: Boolean) {
		val phoneUtil: PhoneNumberUtil = PhoneNumberUtil.createInstance(context)

		// A leading plus is added so the number parses in international form with an empty default
		// region; for example, "441234" becomes "+441234".
		val formattedPhoneNumber = if (
			!mobileWithCountryCode.startsWith("+") &&
			mobileWithCountryCode.isNotEmpty()
		) {
			"+$mobileWithCountryCode"
		} else {
			mobileWithCountryCode
		}

		try {
			// On a parse failure the fields keep their earlier content and the error is only
			// printed.
			val numberProto = phoneUtil.parse(formattedPhoneNumber, "")
			val countryCode = numberProto.countryCode
			tvCCS.text = "+$countryCode"
			// When isAddNo is false, only the dial code is written.
			if (isAddNo) {
				etPhoneNo.setText(numberProto.nationalNumber.toString())
			}
		} catch (e: NumberParseException) {
			System.err.println("NumberParseException : $e")
		}
	}

	private fun requestOtp(mobile: String) {
		ReCaptchaManager.fetchToken(
			requireContext(),
			viewLifecycleOwner.lifecycleScope,
			object : ReCaptchaManager.CaptchaListener {

				override fun onStart() {
					setLoading(true)
				}

				override fun onToken(token: String) {
					setLoading(false)
					// Dial code and number are read from the fields at callback time and sent as
					// separate values.
					viewModel.resendOtp(tvCCS.text.toString(), etPhoneNo.text.toString(), token)
				}

				override fun onError() {
					setLoading(false)
				}

				// This branch calls the view model with a null token.
				override fun onDisabled() {
					viewModel.resendOtp(tvCCS.text.toString(), etPhoneNo.text.toString(), null)
				}

				override fun onErrorMessage(msg: String) {
					setLoading(false)
					showError(msg)
				}
			})
	}

	private fun onOtpResponse(h: Event<SendOtpApiResponse>) {
		// A null result from getContentIfNotHandled skips all handling.
		h.getContentIfNotHandled()?.let {
			if (it.data.otp_sent) {
				// Stored so that setupView can refill the fields if the view is rebuilt after
				// navigating away.
				fullMobileNo = buildFullNumber()
				findNavController().navigateSafely(
					UpdateMobileFragmentDirections.actionUpdateMobileToOtp(buildFullNumber())
				)
			} else {
				// An already-linked number is shown inline as an invalid field with the server's
				// message; any other failure goes to showMessage.
				if (it.data.already_linked) {
					tvInvalidNo.visibility = View.VISIBLE
					tvInvalidNo.text = it.message
					etPhoneNo.setBackgroundResource(R.drawable.drawable_runded_corner_red_border)
					etPhoneNo.setCompoundDrawablesRelativeWithIntrinsicBounds(
						0, 0, R.drawable.ic_invalid, 0
					)
				} else {
					showMessage(it.message)
				}
			}
		}
	}

	// Swallows back presses so the screen cannot be left while verifying the number
	class BackPressCallback : OnBackPressedCallback(true) {

		/**
		 * The callback is enabled at construction and never disabled here, so each back press ends
		 * here while the view exists.
		 */
		override fun handleOnBackPressed() {
			return
		}
	}
}
