package com.zalmefen.connect.credentials

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalmefen.hcvmentertainer.R

/**
 * Hosts the change-number graph (res/xml/nav_update_mobile.xml): the new number, then its
 * OTP; the OTP screen ends the activity with RESULT_OK once the number is changed. The boolean
 * extra IS_CHANGE_NUMBER (default true) picks the change-number title; false makes it a
 * verify-number screen that back does not leave.
 */
class UpdateMobileActivity : AppCompatActivity() {

    companion object {
        const val IS_CHANGE_NUMBER = "is_change_number"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_mobile)
    }
}
