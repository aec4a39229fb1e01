/*
 * Builds the navigation action to the OTP destination and puts the phone string under the "phone"
 * key of its argument Bundle. The companion factory is the only way to create it.
 */
package com.zalmefen.connect.credentials.otp.views.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalmefen.hcvmentertainer.R

class UpdateMobileOtpFragmentDirections {
    private data class ActionOtp(
        val phone: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.actionOtp

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("phone", this.phone)
            return result
        }
    }

    companion object {
        fun actionOtp(phone: String): NavDirections = ActionOtp(phone)
    }
}
