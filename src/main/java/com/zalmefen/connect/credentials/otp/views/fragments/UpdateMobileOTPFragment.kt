/*
 * Runs the screen that confirms a new mobile number with an OTP. setupView reads the target number
 * from the navigation arguments and starts the SMS Retriever; the receiver is registered in
 * onResume and unregistered in onStop, and a received code is written into etPin. The PIN field's
 * text watcher or the submit button leads to updatePhone, which fetches a reCAPTCHA token before
 * calling the view model. Results come back through LiveData observers: on success a confirmation
 * dialog saves the number to SessionPrefs and finishes the activity with RESULT_OK, and a resend
 * also restarts the retriever.
 */
package com.zalmefen.connect.credentials.otp.views.fragments

import android.app.Activity
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.phone.SmsRetriever
import app.data.lookup.SessionPrefs
import login.LoginViewModel
import com.zalmefen.connect.models.SendOtpApiResponse
import com.zalmefen.connect.models.UpdatePhoneApiResponse
import phone.OtpListener
import phone.PhoneInputHelper
import phone.PhoneValidator
import phone.SmsOtpReceiver
import ui.base.Event
import ui.base.BaseFragment
import com.zalmefen.connect.utils.ReCaptchaManager
import app.dialog.ConfirmDialog
import com.zalmefen.hcvmentertainer.R
import kotlinx.android.synthetic.main.fragment_update_otp.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UpdateMobileOTPFragment : BaseFragment(),
    View.OnClickListener, OtpListener {

    /**
     * Null while no receiver exists; getOtpReceiver fills it and unregisterSmsReceiver clears it,
     * so each onResume after an onStop builds a fresh instance.
     */
    private var smsReceiver: SmsOtpReceiver? = null

    /**
     * Empty until setupView copies the navigation argument, so any request sent before that would
     * use an empty number.
     */
    private var phoneNo = ""

    private val viewModel by viewModels<LoginViewModel>()

    // Creates the receiver on first use and sets this fragment as its OTP listener
    private fun getOtpReceiver(): SmsOtpReceiver {
        val receiver = smsReceiver ?: SmsOtpReceiver().also {
            smsReceiver = it
            it.setListener(this)
        }
        return receiver
    }

    private fun handleSendOtpResponse(event: Event<SendOtpApiResponse>?) {
        // The safe-call chain does nothing when the event is null or getContentIfNotHandled
        // returns null.
        event?.getContentIfNotHandled()?.apply {
            showMessage(message)
            // Restarting the retriever after a resend lets the new SMS be caught by the receiver.
            startSmsRetriever()
        }
    }

    private fun handleUpdatePhoneResponse(event: Event<UpdatePhoneApiResponse>) {
        event.getContentIfNotHandled()?.apply {
            // This server flag decides between the confirmation dialog and a plain error message.
            if (data.number_updated) {
                ConfirmDialog(
                    requireActivity(), message, R.drawable.ic_update_confirmed,
                    R.string.ok, object : ConfirmDialog.ConfirmListener {
                        // Local session data changes only after the user confirms the dialog;
                        // popBackStack with inclusive false keeps updateMobileFragment on the
                        // stack, and the activity then finishes with RESULT_OK for its caller.
                        override fun onConfirm() {
                            SessionPrefs.setUserMobileNo(context, phoneNo)
                            SessionPrefs.setUserMobileLinked(context, true)
                            findNavController().popBackStack(R.id.updateMobileFragment, false)
                            requireActivity().setResult(Activity.RESULT_OK)
                            requireActivity().finish()
                        }
                    }
                ).show()
            } else {
                showError(message)
            }
        }
    }

    /**
     * Shows the view model's error text under the PIN field and marks the field invalid with a red
     * border.
     */
    private fun showPinError(event: Event<String>?) {
        event?.getContentIfNotHandled()?.apply {
            tvPinError.visibility = View.VISIBLE
            tvPinError.text = this
            etPin.setBackgroundResource(R.drawable.drawable_runded_corner_red_border)
            // The relative variant puts the invalid icon at the end side, which is the right in
            // left-to-right layouts and the left in right-to-left ones.
            etPin.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_invalid,
                0
            )
        }
    }

    private fun registerSmsReceiver() {
        try {
            val intentFilter =
                IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
            // Nothing is registered when the fragment has no context, and any registration
            // exception is printed and swallowed.
            context?.registerReceiver(getOtpReceiver(), intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun sendOtp(phoneNo: String) {
        ReCaptchaManager.fetchToken(
            requireContext(),
            viewLifecycleOwner.lifecycleScope,
            object : ReCaptchaManager.CaptchaListener {
                override fun onStart() {
                    setLoading(true)
                }

                override fun onError() {
                    setLoading(false)
                }

                // With reCAPTCHA disabled, the request still goes out with a null token.
                override fun onDisabled() {
                    // The same input is sent in two forms, an international one and the national
                    // number alone, and the view model receives both.
                    val phoneE164 =
                        PhoneValidator.toInternationalFormat(requireContext(), phoneNo)
                    val phoneLocal =
                        PhoneValidator.getNationalNumber(requireContext(), phoneNo)
                    viewModel.sendOtp(phoneE164, phoneLocal, null)
                }

                override fun onErrorMessage(message: String) {
                    setLoading(false)
                    showError(message)
                }

                override fun onToken(token: String) {
                    setLoading(false)
                    val phoneE164 =
                        PhoneValidator.toInternationalFormat(requireContext(), phoneNo)
                    val phoneLocal =
                        PhoneValidator.getNationalNumber(requireContext(), phoneNo)
                    viewModel.sendOtp(phoneE164, phoneLocal, token)
                }
            }
        )
    }

    //Starting SMS retriever to automatically fetch OTP in the background
    private fun startSmsRetriever() {
        try {
            // The Task only reports whether listening started; the SMS itself arrives as a
            // broadcast to smsReceiver.
            val startSmsTask =
                SmsRetriever
                    .getClient(requireActivity())
                    .startSmsRetriever()
            startSmsTask.addOnSuccessListener {
                onSmsRetrieverSuccess(it)
            }
            startSmsTask.addOnFailureListener {
                onSmsRetrieverFailure(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun submitOtp() {
        // The typed code is sent only when the PIN field passes validation.
        if (PhoneInputHelper.validatePinField(false, etPin, tvPinError)) {
            val otp = etPin.text.toString()
            updatePhone(phoneNo, otp)
        }
    }

    private fun unregisterSmsReceiver() {
        try {
            // Clearing the field only after a successful unregister means that, if an exception is
            // thrown, the old instance is kept.
            context?.unregisterReceiver(getOtpReceiver())
            smsReceiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onOtpReceived(otp: String) {
        // An empty code is ignored, and setText fires the text watcher from setupView, so a
        // retrieved code can be submitted without a tap.
        if (!TextUtils.isEmpty(otp))
            etPin?.setText(otp)
    }

    /**
     * A timeout leaves the screen as it is, so the user can still type the code or tap resend.
     */
    override fun onOtpTimeout() {
    }

    override fun onClick(view: View?) {
        // Each branch matches the clicked view by equality against the synthetic layout
        // properties.
        when (view) {
            btnSubmit -> {
                submitOtp()
            }
            ivBack -> {
                navigateBack()
            }
            tvResendOtp -> {
                sendOtp(phoneNo)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_otp, container, false)
    }

    override fun onResume() {
        super.onResume()
        // The receiver stays registered from onResume until onStop.
        registerSmsReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterSmsReceiver()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is bound before its LiveData is observed, and setupView runs last because
        // it reads the arguments and starts the retriever.
        bindViewModel(viewModel)
        observeViewModel()
        setupView()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel.getResendOtpResult().observe(viewLifecycleOwner, Observer {
            handleSendOtpResponse(it)
        })
        viewModel.getUpdatePhoneResult().observe(viewLifecycleOwner, Observer {
            handleUpdatePhoneResponse(it)
        })
        viewModel.getPhoneUpdateError().observe(viewLifecycleOwner, Observer {
            showPinError(it)
        })
    }

    override fun setupView() {
        super.setupView()
        tvTitle.text = getString(R.string.change_otp)
        arguments?.let {
            // Without arguments, phoneNo keeps its empty default.
            phoneNo = UpdateMobileOtpFragmentArgs.fromBundle(it).phone
        }
        etPin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The block runs on the main thread after this callback returns, because the Main
                // dispatcher posts it rather than running it at once.
                GlobalScope.launch(Dispatchers.Main) {
                    //Do nothing if text is empty
                    val validated =
                        PhoneInputHelper.validatePinField(
                            true, etPin, tvPinError
                        )
                    // Every edit that passes validation calls updatePhone, so a retrieved or fully
                    // typed code submits on its own.
                    if (validated) {
                        //User has entered a PIN having valid number of characters.
                        if (etPin.text.isNotEmpty())
                            updatePhone(phoneNo, etPin.text.toString())
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btnSubmit.setOnClickListener(this)
        tvResendOtp.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        //Start SMS retriever
        startSmsRetriever()
    }

    private fun onSmsRetrieverSuccess(aVoid: Void?) {
        // Do nothing. All is handled by receiver
    }

    private fun onSmsRetrieverFailure(e: java.lang.Exception) {
        // Do nothing.
    }

    /**
     * Uses the same reCAPTCHA sequence as sendOtp, except that it ends in updatePhoneNumber and
     * also carries the OTP.
     */
    fun updatePhone(phoneNo: String, otp: String) {
        ReCaptchaManager.fetchToken(
            requireContext(),
            viewLifecycleOwner.lifecycleScope,
            object : ReCaptchaManager.CaptchaListener {
                override fun onStart() {
                    setLoading(true)
                }

                override fun onError() {
                    setLoading(false)
                }

                override fun onDisabled() {
                    val phoneE164 = PhoneValidator.toInternationalFormat(requireContext(), phoneNo)
                    val phoneLocal = PhoneValidator.getNationalNumber(requireContext(), phoneNo)
                    viewModel.updatePhoneNumber(phoneE164, phoneLocal, otp, null)
                }

                override fun onErrorMessage(message: String) {
                    setLoading(false)
                    showError(message)
                }

                // Loading is turned off as soon as the token arrives, before the update request is
                // made.
                override fun onToken(token: String) {
                    setLoading(false)
                    val phoneE164 = PhoneValidator.toInternationalFormat(requireContext(), phoneNo)
                    val phoneLocal = PhoneValidator.getNationalNumber(requireContext(), phoneNo)
                    viewModel.updatePhoneNumber(phoneE164, phoneLocal, otp, token)
                }
            }
        )
    }
}
