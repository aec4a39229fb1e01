package com.zalmefen.connect.credentials

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.zalmefen.hcvmentertainer.R

/**
 * Hosts the sign-in graph (res/xml/nav_login.xml): the mobile number, its OTP, the
 * password and the password reminder. Opened without a number (from ActivityLanding) it starts at
 * the mobile number; opened by start() with a verified number it starts at the password. When the
 * activity it started ends with RESULT_OK (signed in), it ends too.
 */
class CredentialsFragmentActivity : AppCompatActivity() {

    companion object {
        private const val PHONE = "phone"

        @JvmStatic
        fun start(activity: Activity?, phone: String, requestCode: Int) {
            activity?.startActivityForResult(
                Intent(activity, CredentialsFragmentActivity::class.java).putExtra(PHONE, phone), requestCode
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credentials)
        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        val graph = navController.navInflater.inflate(R.xml.nav_login)
        if (intent.hasExtra(PHONE)) {
            graph.startDestination = R.id.passwordFragment
        }
        navController.setGraph(graph, intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
