package com.zalmefen.connect.credentials.otp.views.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalmefen.hcvmentertainer.R

/**
 * The action from the new-number screen to its OTP screen, as Safe Args would generate it from the
 * navigation graph; it carries the number under the "phone" key that UpdateMobileOtpFragmentArgs
 * reads.
 */
class UpdateMobileFragmentDirections {
    private data class ActionUpdateMobileToOtp(val phone: String) : NavDirections {
        override fun getActionId(): Int = R.id.actionUpdateMobileToOtp

        override fun getArguments(): Bundle = Bundle().apply { putString("phone", phone) }
    }

    companion object {
        fun actionUpdateMobileToOtp(phone: String): NavDirections = ActionUpdateMobileToOtp(phone)
    }
}
