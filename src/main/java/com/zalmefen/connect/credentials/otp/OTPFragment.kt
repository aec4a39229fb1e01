/*
 * Collects a six-digit one-time code for the phone number passed in the navigation arguments, then
 * sends it for verification through the view model after fetching a captcha token. Digits come
 * from six single-character fields, whose watchers copy each field's text into the digits map and
 * move focus forward, or from an SMS receiver that fills all six fields at once. Filling the sixth
 * field checks the assembled code and starts verification on its own, and the verify button does
 * the same check on demand. View-model observers handle the resend result, errors (clearing the
 * fields and showing the invalid icon) and successful verification (popping back and starting the
 * credentials activity). setErrorState keeps the field backgrounds, the error text and
 * buttonEnabled in step.
 */
package com.zalmefen.connect.credentials.otp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.zalmefen.connect.credentials.CredentialsFragmentActivity
import com.zalmefen.connect.utils.ReCaptchaManager
import com.zalmefen.hcvmentertainer.R
import kotlinx.android.synthetic.main.fragment_otp.*
import login.LoginViewModel
import phone.OtpListener
import phone.PhoneInputHelper
import phone.PhoneValidator
import phone.SmsOtpReceiver
import phone.requestFocusAndShowKeyboard
import ui.base.BaseFragment

class OTPFragment : BaseFragment(), View.OnClickListener, OtpListener {
    /**
     * Scoped to this fragment; sendOtpWithCaptcha and verifyOtpWithCaptcha feed it, and
     * observeViewModel reacts to its results.
     */
    val viewModel: LoginViewModel by viewModels()
    /**
     * Raw phone number from the navigation arguments, set in onCreate and left empty when there
     * are no arguments; PhoneValidator derives both the international and the national form from
     * it.
     */
    var mobile = ""
    /**
     * Created lazily by getSmsReceiver and set to null after a successful unregister, so the next
     * resume registers a fresh instance.
     */
    private var smsReceiver: SmsOtpReceiver? = null
    /**
     * False only while setErrorState(true) is in effect; the ivValid click clears the fields only
     * in that state.
     */
    private var buttonEnabled = true
    /**
     * Keys 0 to 5 match the six fields from first to sixth, and an absent key reads as empty; each
     * value is the field's whole text, so deleting a digit leaves an empty entry.
     */
    private var digits = HashMap<Int, String>()

    /**
     * Missing or empty positions add nothing, so with only "1", "2" and "3" stored at 0 to 2 the
     * result is "123"; callers pass it to validatePinWithIcon rather than assuming six characters.
     */
    private fun readOtp(): String {
        return buildString {
            append(digits[0] ?: "")
            append(digits[1] ?: "")
            append(digits[2] ?: "")
            append(digits[3] ?: "")
            append(digits[4] ?: "")
            append(digits[5] ?: "")
        }
    }

    /**
     * Lets initFields restore the fields after the view is recreated, because the map lives in the
     * fragment instance and outlives the view.
     */
    private fun getDigit(position: Int): String = digits[position] ?: ""
    private fun putDigit(position: Int, value: String) {
        digits[position] = value
    }

    /**
     * Wires this fragment as the listener when the receiver is created, so its callbacks reach
     * onOtpReceived and onOtpTimeout.
     */
    private fun getSmsReceiver(): SmsOtpReceiver {
        if (smsReceiver == null) {
            smsReceiver = SmsOtpReceiver().apply {
                setListener(this@OTPFragment)
            }
        }
        return smsReceiver!!
    }

    /**
     * Shorter codes are ignored, and characters beyond the sixth are dropped, so "1234567" fills 1
     * to 6. Each setText fires that field's watcher, which updates digits; the sixth one starts
     * verification, so a received code is submitted without a tap.
     */
    private fun fillDigits(otp: String) {
        if (otp.length >= 6) {
            etTxtFirst.setText(otp[0].toString())
            etTxtSec.setText(otp[1].toString())
            etTxtThird.setText(otp[2].toString())
            etTxtFourth.setText(otp[3].toString())
            etTxtFivth.setText(otp[4].toString())
            etTxtSixth.setText(otp[5].toString())
        }
    }

    /**
     * Empty codes are ignored here, and codes shorter than six are ignored by fillDigits.
     */
    override fun onOtpReceived(otp: String) {
        if (!TextUtils.isEmpty(otp)) {
            fillDigits(otp)
        }
    }

    /**
     * Identifies the tapped view by reference against the synthetic view properties.
     */
    override fun onClick(v: View?) {
        if (v === btnVerify) {
            // Also updates the ivValid icon as a side effect. On success the error state is
            // cleared before verification, and otherwise the default invalid-pin message is shown.
            if (PhoneInputHelper.validatePinWithIcon(requireActivity(), false, readOtp(), ivValid)) {
                setErrorState(false)
                verifyOtpWithCaptcha(mobile, readOtp())
            } else {
                setErrorState(true)
            }
        } else if (v === tvResend) {
            // The reply arrives through the getResendOtpResult observer, which shows its message
            // and restarts the SMS retriever.
            sendOtpWithCaptcha(mobile)
        } else if (v === ivBack) {
            navigateBack()
        } else if (v === ivValid) {
            // Each cleared field fires its watcher, which stores an empty digit and resets the
            // error state, so one tap returns the screen to its neutral look.
            if (!buttonEnabled) clearDigits()
        } else if (v === tvHint) {
            // Opens an email composer. If no app handles ACTION_SEND, the exception is caught and
            // logged, and the tap has no visible effect.
            try {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "message/rfc822"
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                emailIntent.putExtra(Intent.EXTRA_TEXT, "")
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@otp-help.example"))
                startActivity(emailIntent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * No action on timeout; the fields and any typed digits stay as they are.
     */
    override fun onOtpTimeout() {
    }

    /**
     * Clears through setText rather than the map, so the watchers bring digits and the error state
     * in line.
     */
    fun clearDigits() {
        etTxtFirst.setText("")
        etTxtSec.setText("")
        etTxtThird.setText("")
        etTxtFourth.setText("")
        etTxtFivth.setText("")
        etTxtSixth.setText("")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the phone argument from the fragment's bundle once, when the fragment is created.
        arguments?.let { mobile = OTPFragmentArgs.fromBundle(it).phone }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_otp, container, false)

    /**
     * The receiver is registered on every resume and unregistered in onStop.
     */
    override fun onResume() {
        super.onResume()
        registerSmsReceiver()
    }

    override fun onStop() {
        super.onStop()
        unregisterSmsReceiver()
    }

    /**
     * Observers use viewLifecycleOwner, so they are dropped with the view and attached again when
     * the view is recreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        observeViewModel()
        setupView()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Acts only when getContentIfNotHandled returns non-null content.
        viewModel.getResendOtpResult().observe(viewLifecycleOwner) { response ->
            val data = response?.getContentIfNotHandled()
            data?.let {
                showMessage(it.message)
                // Listening starts again so the newly sent code can be read from the SMS.
                startSmsRetriever()
            }
        }
        viewModel.getErrorMessage().observe(viewLifecycleOwner) { msg ->
            val data = msg?.getContentIfNotHandled()
            data?.let {
                // Clearing runs first, so the watchers reset the error look before showError and
                // the invalid icon are applied. The activity check protects requireActivity, which
                // throws when the fragment is detached.
                clearDigits()
                etTxtFirst.requestFocusAndShowKeyboard()
                showError(data)
                if (activity != null) {
                    ivValid.setImageDrawable(
                        ContextCompat.getDrawable(
                            requireActivity(), R.drawable.ic_invalid
                        )
                    )
                }
            }
        }
        viewModel.getVerifyOtpResult().observe(viewLifecycleOwner) { response ->
            val data = response?.getContentIfNotHandled()
            data?.let {
                // Returns to mobileFragment and keeps it on the stack (inclusive is false), then
                // starts the credentials activity with the number and 0.
                findNavController().popBackStack(R.id.mobileFragment, false)
                CredentialsFragmentActivity.start(activity, mobile, 0)
            }
        }
    }

    override fun setupView() {
        super.setupView()
        btnVerify.setOnClickListener(this)
        tvResend.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivValid.setOnClickListener(this)
        tvHint.setOnClickListener(this)
        // The overload that takes a flag exists from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvHint.text =
                Html.fromHtml(getString(R.string.hint_label_otp), Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvHint.text = Html.fromHtml(getString(R.string.hint_label_otp))
        }
        tvHint.setOnClickListener(this)
        // initFields restores the text before it attaches the watchers, so restored digits do not
        // trigger auto-verification on view recreation.
        startSmsRetriever()
        initFields()
    }

    private fun startSmsRetriever() {
        try {
            // The success and failure listeners do nothing; an exception from getClient or
            // requireActivity is only logged.
            val task = SmsRetriever.getClient(requireActivity()).startSmsRetriever()

            task.addOnSuccessListener { }
            task.addOnFailureListener { }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun registerSmsReceiver() {
        try {
            val smsFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            smsFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
            // When the fragment has no context, the safe call skips registration without an error.
            context?.registerReceiver(getSmsReceiver(), smsFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unregisterSmsReceiver() {
        try {
            // If unregisterReceiver throws, for example because the receiver was never registered,
            // the next line is skipped and the instance is kept.
            context?.unregisterReceiver(getSmsReceiver())
            smsReceiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initFields() {
        // Starts from the neutral look, whether or not digits were restored.
        setErrorState(false)

        etTxtFirst.setText(getDigit(0))
        etTxtSec.setText(getDigit(1))
        etTxtThird.setText(getDigit(2))
        etTxtFourth.setText(getDigit(3))
        etTxtFivth.setText(getDigit(4))
        etTxtSixth.setText(getDigit(5))

        // Each of the first five watchers stores its field's text, clears the error look and moves
        // focus to the next field only when text was entered; deleting a digit leaves focus where
        // it is.
        etTxtFirst.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Store digit at position 0
                putDigit(0, s.toString())
                setErrorState(false)
                if (!s.isNullOrEmpty()) {
                    etTxtSec.requestFocusAndShowKeyboard()
                }
            }
        })

        etTxtSec.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Store digit at position 1
                putDigit(1, s.toString())
                setErrorState(false)
                if (!s.isNullOrEmpty()) {
                    etTxtThird.requestFocusAndShowKeyboard()
                }
            }
        })

        etTxtThird.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Store digit at position 2
                putDigit(2, s.toString())
                setErrorState(false)
                if (!s.isNullOrEmpty()) {
                    etTxtFourth.requestFocusAndShowKeyboard()
                }
            }
        })

        etTxtFourth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Store digit at position 3
                putDigit(3, s.toString())
                setErrorState(false)
                if (!s.isNullOrEmpty()) {
                    etTxtFivth.requestFocusAndShowKeyboard()
                }
            }
        })

        etTxtFivth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Store digit at position 4
                putDigit(4, s.toString())
                setErrorState(false)
                if (!s.isNullOrEmpty()) {
                    etTxtSixth.requestFocusAndShowKeyboard()
                }
            }
        })

        etTxtSixth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Store digit at position 5
                putDigit(5, s.toString())
                // The sixth field submits on its own. Non-empty text validates the whole code from
                // digits, so an earlier empty field makes it fail and shows the error. Empty text
                // only resets the error look.
                if (!s.isNullOrEmpty()) {
                    if (activity != null && PhoneInputHelper.validatePinWithIcon(
                            requireActivity(), false, readOtp(), ivValid
                        )
                    ) {
                        setErrorState(false)
                        verifyOtpWithCaptcha(mobile, readOtp())
                    } else {
                        setErrorState(true)
                    }
                } else {
                    setErrorState(false)
                }
            }
        })
    }

    /**
     * Every call here passes only the flag, so message is always the default invalid-pin text.
     * ivValid is hidden in both branches, and only the error branch shows tvError.
     */
    private fun setErrorState(enable: Boolean, message: String = getString(R.string.invalid_pin_error)) {
        if (enable) {
            buttonEnabled = false
            etTxtFirst.setBackgroundResource(R.drawable.drawable_rounded_corner_red_white_solid)
            etTxtSec.setBackgroundResource(R.drawable.drawable_rounded_corner_red_white_solid)
            etTxtThird.setBackgroundResource(R.drawable.drawable_rounded_corner_red_white_solid)
            etTxtFourth.setBackgroundResource(R.drawable.drawable_rounded_corner_red_white_solid)
            etTxtFivth.setBackgroundResource(R.drawable.drawable_rounded_corner_red_white_solid)
            etTxtSixth.setBackgroundResource(R.drawable.drawable_rounded_corner_red_white_solid)
            tvError.visibility = View.VISIBLE
            ivValid.visibility = View.INVISIBLE
            tvError.text = message
        } else {
            buttonEnabled = true
            etTxtFirst.setBackgroundResource(R.drawable.drawable_rounded_corner_gray_white_solid)
            etTxtSec.setBackgroundResource(R.drawable.drawable_rounded_corner_gray_white_solid)
            etTxtThird.setBackgroundResource(R.drawable.drawable_rounded_corner_gray_white_solid)
            etTxtFourth.setBackgroundResource(R.drawable.drawable_rounded_corner_gray_white_solid)
            etTxtFivth.setBackgroundResource(R.drawable.drawable_rounded_corner_gray_white_solid)
            etTxtSixth.setBackgroundResource(R.drawable.drawable_rounded_corner_gray_white_solid)
            tvError.visibility = View.GONE
            ivValid.visibility = View.INVISIBLE
        }
    }

    //region Network
    private fun sendOtpWithCaptcha(mobile: String) {
        // On a token, the loading state ends and sendOtp gets the number's international and
        // national forms together with the token. When the captcha is disabled, sendOtp is called
        // with a null token. An error clears loading and shows a message only when one is given.
        ReCaptchaManager.fetchToken(
            requireContext(), viewLifecycleOwner.lifecycleScope,
            object : ReCaptchaManager.CaptchaListener {
                override fun onStart() {
                    setLoading(true)
                }

                override fun onErrorMessage(msg: String) { setLoading(false); showError(msg) }
                override fun onError() { setLoading(false) }
                override fun onToken(token: String) {
                    setLoading(false)
                    viewModel.sendOtp(PhoneValidator.toInternationalFormat(requireContext(), mobile),
                        PhoneValidator.getNationalNumber(requireContext(), mobile), token)
                }
                override fun onDisabled() {
                    viewModel.sendOtp(PhoneValidator.toInternationalFormat(requireContext(), mobile),
                        PhoneValidator.getNationalNumber(requireContext(), mobile), null)
                }
            })
    }

    private fun verifyOtpWithCaptcha(mobile: String, otp: String) {
        // Same captcha flow as sendOtpWithCaptcha, but it calls verifyOtp and adds the code to the
        // request.
        ReCaptchaManager.fetchToken(
            requireContext(), viewLifecycleOwner.lifecycleScope,
            object : ReCaptchaManager.CaptchaListener {
                override fun onStart() {
                    setLoading(true)
                }

                override fun onErrorMessage(msg: String) { setLoading(false); showError(msg) }
                override fun onError() { setLoading(false) }
                override fun onToken(token: String) {
                    setLoading(false)
                    viewModel.verifyOtp(PhoneValidator.toInternationalFormat(requireContext(), mobile),
                        PhoneValidator.getNationalNumber(requireContext(), mobile), otp, token)
                }
                override fun onDisabled() {
                    viewModel.verifyOtp(PhoneValidator.toInternationalFormat(requireContext(), mobile),
                        PhoneValidator.getNationalNumber(requireContext(), mobile), otp, null)
                }
            })
    }
    //endregion
}
