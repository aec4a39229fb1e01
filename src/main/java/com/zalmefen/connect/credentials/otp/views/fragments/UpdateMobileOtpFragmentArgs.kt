package com.zalmefen.connect.credentials.otp.views.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the OTP screen of a number change (UpdateMobileOTPFragment), as Safe Args
 * would generate them from the navigation graph: the phone number under the "phone" key that the
 * Directions put.
 */
data class UpdateMobileOtpFragmentArgs(val phone: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UpdateMobileOtpFragmentArgs {
            bundle.classLoader = UpdateMobileOtpFragmentArgs::class.java.classLoader
            val phone = bundle.getString("phone")
                ?: throw IllegalArgumentException("Argument \"phone\" is missing and does not have an android:defaultValue")
            return UpdateMobileOtpFragmentArgs(phone)
        }
    }
}
