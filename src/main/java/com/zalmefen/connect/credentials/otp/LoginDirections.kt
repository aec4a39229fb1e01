/*
 * Builds navigation actions that each pass the phone number under the key "phone". Two private
 * classes back four factories, and the action ID comes from the constructor, so one argument shape
 * serves several destinations.
 */
package com.zalmefen.connect.credentials.otp

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalmefen.hcvmentertainer.R

class LoginDirections {
    /**
     * The id defaults to R.id.actionOtp. Callers that pass another ID get the same "phone"
     * argument with a different destination.
     */
    private data class ActionOtp(val phone: String, val id: Int = R.id.actionOtp) : NavDirections {
        override fun getActionId(): Int = id
        override fun getArguments(): Bundle =
            Bundle().apply {
                putString("phone", phone)
            }
    }

    private data class ActionPassword(val phone: String, val id: Int = R.id.actionPassword) : NavDirections {
        override fun getActionId(): Int = id
        override fun getArguments(): Bundle =
            Bundle().apply {
                putString("phone", phone)
            }
    }

    companion object {
        fun actionOtp(phone: String): NavDirections = ActionOtp(phone)

        fun actionPassword(phone: String): NavDirections = ActionPassword(phone)

        /**
         * Reuses ActionOtp, so this action carries the same argument as actionOtp and differs only
         * in the ID returned by getActionId.
         */
        fun actionToVerifyOtp(phone: String): NavDirections = ActionOtp(phone, R.id.actionToVerifyOtp)

        /**
         * Reuses ActionPassword with R.id.actionToAlreadyLinked in place of its default ID.
         */
        fun actionToAlreadyLinked(phone: String): NavDirections = ActionPassword(phone, R.id.actionToAlreadyLinked)
    }
}
