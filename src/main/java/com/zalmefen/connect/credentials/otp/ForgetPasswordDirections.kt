/*
 * Builds the navigation action to the forgot-password destination, passing the entered phone
 * number under the key "phone". The private class can only be created through the companion
 * factory.
 */
package com.zalmefen.connect.credentials.otp

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalmefen.hcvmentertainer.R

class ForgetPasswordDirections {
    private data class ActionForgetPassword(val phone: String) : NavDirections {
        override fun getActionId(): Int = R.id.actionForgetPassword
        override fun getArguments(): Bundle =
            Bundle().apply {
                putString("phone", phone)
            }
    }

    companion object {
        fun actionForgetPassword(phone: String): NavDirections = ActionForgetPassword(phone)
    }
}
