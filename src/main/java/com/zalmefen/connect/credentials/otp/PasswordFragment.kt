/*
 * Password screen that logs in the phone number it receives as a navigation argument, through
 * LoginViewModel. The login button checks that the field is not empty, fetches a reCAPTCHA token
 * through ReCaptchaManager, and passes phone, password, token and loginType to viewModel.login.
 * Results come back on four LiveData streams observed in observeViewModel, and companion helpers
 * turn each into a dialog or a completed login. A successful login saves the session, starts
 * HomeFragmentActivity in a new task and finishes the host activity with RESULT_OK. The
 * already-logged-in dialog sets loginType to "1" and clicks login again, repeating that path.
 */
package com.zalmefen.connect.credentials.otp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import appboy.AppboyHelper
import app.data.lookup.SessionPrefs
import app.dialog.MessageDialog
import app.dialog.ResetPasswordDialog
import events.EventLogger
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity
import com.zalmefen.connect.models.ModelLoginInfo
import com.zalmefen.connect.models.ModelLoginResponse
import com.zalmefen.connect.utils.ProfileFetchThread
import com.zalmefen.connect.utils.ReCaptchaManager
import com.zalmefen.hcvmentertainer.AppClass
import com.zalmefen.hcvmentertainer.R
import extras.LoginExtra
import kotlinx.android.synthetic.main.fragment_password.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import login.LoginViewModel
import phone.navigateSafely
import phone.requestFocusAndShowKeyboard
import ui.base.BaseFragment
import ui.base.Event

class PasswordFragment : BaseFragment(), View.OnClickListener {
    /**
     * Scoped to this fragment by viewModels(). The companion helpers reach it through the fragment
     * instance they are given.
     */
    val viewModel: LoginViewModel by viewModels()

    /**
     * These helpers take the fragment explicitly, so they depend on it still having a view or
     * activity. requireView() and requireActivity() throw an IllegalStateException when it does
     * not.
     */
    companion object {
        private fun resendInvitationEmail(
            modelResendInvitaionSection: ModelLoginInfo.ModelResendInvitaionSection,
            fragment: PasswordFragment
        ) {
            // When the email is null or empty, nothing is sent, so the dialog's button has no
            // effect.
            if (!TextUtils.isEmpty(modelResendInvitaionSection.email)) {
                fragment.viewModel.resendVerificationEmail(modelResendInvitaionSection.email ?: "")
            }
        }

        private fun showResetPasswordDialog(fragment: PasswordFragment, event: Event<ModelLoginInfo.ModelResetPassInfo?>?) {
            // Shows the dialog only when the event yields content. A null event, or one that
            // yields null, is ignored.
            event?.getContentIfNotHandled()?.let {
                ResetPasswordDialog(fragment.requireActivity(), it).show()
            }
        }

        private fun showAlreadyLoggedInDialog(fragment: PasswordFragment, event: Event<ModelLoginInfo.ModelUserAlreadyLogedIn?>?) {
            // The trailing lambda is handed to ResetPasswordDialog as its callback. When the
            // lambda runs, it retries the login through continueAfterAlreadyLoggedIn.
            event?.getContentIfNotHandled()?.let { dialog ->
                ResetPasswordDialog(fragment.activity, dialog) {
                    continueAfterAlreadyLoggedIn(fragment)
                }.show()
            }
        }

        private fun continueAfterAlreadyLoggedIn(fragment: PasswordFragment) {
            // Nothing in this fragment sets loginType back to "0". Every later login attempt from
            // this instance therefore sends "1".
            fragment.loginType = "1"
            // callOnClick reruns the login branch of onClick. Validation and the reCAPTCHA fetch
            // happen again, using the password text as it is now.
            fragment.requireView().findViewById<Button>(R.id.btnLogin).callOnClick()
        }

        private fun handleResendInvitation(fragment: PasswordFragment, event: Event<ModelLoginInfo.ModelResendInvitaionSection?>?) {
            // Passes the section to showResendInvitation, which shows nothing when both message
            // and title are empty.
            event?.getContentIfNotHandled()?.let(fragment::showResendInvitation)
        }

        private fun handleLoginResult(fragment: PasswordFragment, event: Event<ModelLoginResponse?>?) {
            event?.getContentIfNotHandled()?.let { response ->
                fragment.completeLogin(response)
                AppFlyerAnalyticHandler.setCustomerId(fragment.activity)
                // A null email in the response is sent as an empty string.
                AppFlyerAnalyticHandler.setUserEmail(fragment.activity, response.data.email ?: "")
                AppFlyerAnalyticHandler.trackEvent(fragment.activity, "login_success")
                AnalyticsEventJsonHandler.logEvent(fragment.activity, "Login", "login_success", false)
            }
        }

        private fun togglePasswordVisibility(fragment: PasswordFragment, button: CompoundButton?, isChecked: Boolean) {
            // Checked shows the password as plain text and unchecked masks it. Either way the
            // cursor is put after the last character, for example index 8 for an 8-character
            // password.
            if (isChecked) {
                // isSelected mirrors isChecked, so the checkbox's selected state always matches
                // the visibility mode.
                fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbShowPassword).isSelected = true
                fragment.requireView().findViewById<EditText>(R.id.etPassword).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                fragment.requireView().findViewById<EditText>(R.id.etPassword).setSelection(
                    fragment.requireView().findViewById<EditText>(R.id.etPassword).text.length
                )
            } else {
                fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbShowPassword).isSelected = false
                fragment.requireView().findViewById<EditText>(R.id.etPassword).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                fragment.requireView().findViewById<EditText>(R.id.etPassword).setSelection(
                    fragment.requireView().findViewById<EditText>(R.id.etPassword).text.length
                )
            }
        }
    }

    /**
     * Passed to every login call and to the forgot-password action.
     */
    var phone: String = ""
    /**
     * Sent with each login call. It starts as "0" and only continueAfterAlreadyLoggedIn changes
     * it.
     */
    var loginType = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the phone argument through PasswordFragmentArgs. Without arguments, phone keeps
        // its empty default.
        arguments?.let {
            phone = PasswordFragmentArgs.fromBundle(it).phone
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding and observers are set up before setupView, so they are in place before the
        // keyboard opens and before any click can start a login.
        bindViewModel(viewModel)
        observeViewModel()
        setupView()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // The observers use viewLifecycleOwner, so they stop when the view is destroyed and are
        // registered again each time onViewCreated runs.
        viewModel.getResetPasswordResult().observe(viewLifecycleOwner) { event ->
            showResetPasswordDialog(this, event)
        }
        viewModel.getAlreadyLoggedInResult().observe(viewLifecycleOwner) { event ->
            showAlreadyLoggedInDialog(this, event)
        }
        viewModel.getResendInviteResult().observe(viewLifecycleOwner) { event ->
            handleResendInvitation(this, event)
        }
        viewModel.getLoginResult().observe(viewLifecycleOwner) { event ->
            handleLoginResult(this, event)
        }
    }

    override fun setupView() {
        super.setupView()
        // This fragment is the click listener for all three views. onClick tells them apart by
        // comparing the clicked view with each lookup.
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvForgotPassword).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.etPassword).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                // Revalidate on the main thread after each edit
                GlobalScope.launch(Dispatchers.Main) {
                    validatePassword(true)
                }
            }
        })
        requireView().findViewById<AppCompatCheckBox>(R.id.cbShowPassword).setOnCheckedChangeListener { button, isChecked ->
            togglePasswordVisibility(this, button, isChecked)
        }
        requireView().findViewById<EditText>(R.id.etPassword).requestFocusAndShowKeyboard()
    }

    override fun onClick(view: View) {
        // The clicked view is compared for equality against fresh findViewById lookups. A view
        // that matches none of them is ignored.
        when (view) {
            requireView().findViewById<TextView>(R.id.tvForgotPassword) -> {
                findNavController().navigateSafely(
                    ForgetPasswordDirections.actionForgetPassword(phone))
            }
            requireView().findViewById<Button>(R.id.btnLogin) -> {
                // An empty password fails here: the red border and error text appear, and no
                // reCAPTCHA request is made.
                if (validatePassword(false)) {
                    val context = requireContext()
                    // The view's lifecycleScope and a listener are handed to ReCaptchaManager.
                    // Only onToken and onDisabled go on to call login.
                    ReCaptchaManager.fetchToken(context, viewLifecycleOwner.lifecycleScope, object :
                        ReCaptchaManager.CaptchaListener {
                        override fun onStart() {
                            setLoading(true)
                        }

                        override fun onToken(token: String) {
                            setLoading(false)
                            // The password is read when the token arrives, not when the button was
                            // pressed, so any edits made in between are sent.
                            viewModel.login(phone, requireView().findViewById<EditText>(R.id.etPassword).text.toString(), token, loginType)
                        }

                        override fun onError() {
                            setLoading(false)
                        }

                        override fun onDisabled() {
                            // In this branch the login goes ahead with a null token.
                            viewModel.login(phone, requireView().findViewById<EditText>(R.id.etPassword).text.toString(), null, loginType)
                        }

                        override fun onErrorMessage(msg: String) {
                            // The message is shown and no login is attempted.
                            setLoading(false)
                            showError(msg)
                        }
                    })
                }
            }
            requireView().findViewById<ImageView>(R.id.ivClose) -> {
                navigateBack()
            }
        }
    }

    /**
     * Returns true for any non-empty text, even a single space. In silent mode an empty field also
     * returns true, but only the login button passes false and uses the result.
     */
    private fun validatePassword(isSilent: Boolean): Boolean {
        val password: String = etPassword.text.toString()
        val isValidPassword = password.isNotEmpty()
        // The grey border is reset on every call, so a red border from an earlier failed check is
        // cleared before the checks below.
        etPassword.setBackgroundResource(R.drawable.drawable_runded_corner_gray_border)

        if (isSilent && password.isEmpty()) {
            // An empty field is not flagged while the user is typing
            tvPasswordError.visibility = View.GONE
            return true
        } else if (isValidPassword) {
            tvPasswordError.visibility = View.GONE
        } else {
            etPassword.setBackgroundResource(R.drawable.drawable_runded_corner_red_border)
            tvPasswordError.visibility = View.VISIBLE
        }
        return isValidPassword
    }

    /**
     * Saves the response data and the mobile-linked flag before the home screen is launched, so
     * both are stored when HomeFragmentActivity starts.
     */
    private fun completeLogin(response: ModelLoginResponse) {
        SessionPrefs.saveLoginInfo(response.data, activity)
        SessionPrefs.setUserMobileLinked(context, true)
        // Passes the application context, so the thread does not hold this activity.
        ProfileFetchThread(AppClass.getAppContext(), null).start()
        val intent = Intent(activity, HomeFragmentActivity::class.java)
        // Assigning flags replaces any earlier ones with NO_ANIMATION, and addFlags then adds
        // CLEAR_TOP, CLEAR_TASK and NEW_TASK. With NEW_TASK set, CLEAR_TASK clears the existing
        // task before the home activity starts.
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(LoginExtra::class.java.name, true)
        startActivity(intent)
        // Clears the stored DEEPLINK_VIP_KEY value by writing null once the login has succeeded.
        SessionPrefs.putStoredString(activity, "DEEPLINK_VIP_KEY", null)
        EventLogger.logEvent("SIGNIN", null, null)
        AppboyHelper.logEvent("SIGNIN")
        // Returns RESULT_OK with an empty intent to whatever started this activity, then finishes
        // it.
        requireActivity().setResult(Activity.RESULT_OK, Intent())
        requireActivity().finish()
    }

    private fun showResendInvitation(
        modelResendInvitaionSection: ModelLoginInfo.ModelResendInvitaionSection
    ) {
        // Prefers message and falls back to title. When both are null or empty, msg is null, no
        // dialog is shown and the event is dropped.
        val msg: String? = if (!TextUtils.isEmpty(modelResendInvitaionSection.message)) {
            modelResendInvitaionSection.message
        } else if (!TextUtils.isEmpty(modelResendInvitaionSection.title)) {
            modelResendInvitaionSection.title
        } else {
            null
        }
        msg?.let {
            val messageDialog = MessageDialog(activity, it) {
                // The dialog's main button calls resendInvitationEmail, which sends nothing when
                // the section has no email.
                resendInvitationEmail(modelResendInvitaionSection, this)
            }
            messageDialog.setButtonText(modelResendInvitaionSection.btnTxt)
            val showContinueButton = modelResendInvitaionSection.showContinueButton
            // The continue button text is set only for "1" or "true" in any letter case, such as
            // "TRUE". Any other value leaves it unset.
            if (showContinueButton.equals("1", ignoreCase = true) ||
                showContinueButton.equals("true", ignoreCase = true)
            ) {
                messageDialog.setContinueButtonText(modelResendInvitaionSection.continueBtnTitle)
            }
            messageDialog.setButtonColor(ContextCompat.getColor(requireContext(), R.color.color_blue))
            // All setters run before build() and show(), so the dialog is built with its button
            // texts and colour in place.
            messageDialog.build()
            messageDialog.show()
        }
    }
}
