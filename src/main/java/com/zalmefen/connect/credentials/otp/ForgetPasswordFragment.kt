/*
 * Collects an e-mail address and asks LoginViewModel to send a password reminder to it.
 * onViewCreated binds the view model, subscribes to the reminder result and then wires up the
 * buttons. Send validates the trimmed address first and shows an error when it fails. Each result
 * is shown in a MessageDialog whose callback navigates back.
 */
package com.zalmefen.connect.credentials.otp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.dialog.MessageDialog
import com.zalmefen.hcvmentertainer.R
import kotlinx.android.synthetic.main.fragment_forget_password.*
import login.LoginViewModel
import phone.PhoneValidator
import ui.base.BaseFragment

/**
 * The destination of actionForgetPassword: the member's e-mail address, sent to the password
 * reminder (LoginViewModel.requestPasswordReminder); the reminder's message is shown and its OK
 * returns to the password.
 */
class ForgetPasswordFragment : BaseFragment() {

    private val viewModel: LoginViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_forget_password, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViewModel(viewModel)
        observeViewModel()
        setupView()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed; a
        // dialog opens only when getContentIfNotHandled yields content.
        viewModel.getPasswordReminderResult().observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { MessageDialog(requireContext(), it) { navigateBack() }.show() }
        }
    }

    override fun setupView() {
        super.setupView()
        ivBack.setOnClickListener { navigateBack() }
        btnSend.setOnClickListener {
            val email = etEmail.text.toString().trim()
            if (PhoneValidator.isValidEmail(email)) {
                // Sends the "phone" argument along with the address, or an empty string when there
                // are no arguments or no such key.
                viewModel.requestPasswordReminder(email, arguments?.getString("phone") ?: "")
            } else {
                // An invalid address sends no request.
                showError(getString(R.string.enter_valid_email))
            }
        }
    }
}
