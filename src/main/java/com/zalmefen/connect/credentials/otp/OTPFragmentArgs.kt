package com.zalmefen.connect.credentials.otp

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of the OTP screen (OTPFragment), as Safe Args would generate them from the
 * navigation graph: the phone number under the "phone" key that the Directions put.
 */
data class OTPFragmentArgs(val phone: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): OTPFragmentArgs {
            bundle.classLoader = OTPFragmentArgs::class.java.classLoader
            val phone = bundle.getString("phone")
                ?: throw IllegalArgumentException("Argument \"phone\" is missing and does not have an android:defaultValue")
            return OTPFragmentArgs(phone)
        }
    }
}
