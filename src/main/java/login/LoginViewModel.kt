/*
 * Drives the login and phone-verification screens. Each user action becomes one ApiRequests call,
 * and its outcome is routed into LiveData streams that the screen observes. Every action has the
 * same shape: an anonymous ApiCallback raises the progress flag in requestStarted and lowers it in
 * each ending callback. It then either sets a result LiveData wrapped in Event or posts an error
 * string through the base class. A null or unreadable server error body falls back to an
 * internet-connection message when the network is down, and otherwise to a generic failure
 * message. Login also reads a stored deep-link key and logs login_fail analytics events.
 */
package login

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.android.volley.VolleyError
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler
import com.zalmefen.connect.models.ModelErrorResponce
import com.zalmefen.connect.models.ModelLoginInfo
import com.zalmefen.connect.models.ModelLoginResponse
import com.zalmefen.connect.models.ModelResendEmailApiResponse
import com.zalmefen.connect.models.SendOtpApiResponse
import com.zalmefen.connect.models.UpdatePhoneApiResponse
import com.zalmefen.connect.models.VerifyOtpApiResponse
import com.zalmefen.connect.utils.NetworkUtils
import com.zalmefen.hcvmentertainer.R

import analytics.ApiCallback
import analytics.ApiRequests

import app.data.lookup.SessionPrefs

import ui.base.BaseViewModel
import ui.base.Event

import org.json.JSONObject

/**
 * Holds one MutableLiveData per kind of outcome so the screen can react to each one separately. No
 * request method returns a value; all results arrive later through these streams.
 */
class LoginViewModel(context: Application) : BaseViewModel(context) {

    /**
     * Set only when a login succeeds for an account that needs no registration and has a non-empty
     * user_id.
     */
    private val loginResult = MutableLiveData<Event<ModelLoginResponse>>()
    /**
     * The three follow-up streams below are filled only on a failed login whose data carries the
     * matching section. At most one of them is set per reply.
     */
    private val resetPasswordResult = MutableLiveData<Event<ModelLoginInfo.ModelResetPassInfo>>()
    private val alreadyLoggedInResult = MutableLiveData<Event<ModelLoginInfo.ModelUserAlreadyLogedIn>>()
    private val resendInviteResult = MutableLiveData<Event<ModelLoginInfo.ModelResendInvitaionSection>>()
    private val sendOtpResult = MutableLiveData<Event<SendOtpApiResponse>>()
    private val sendOtpAgainResult = MutableLiveData<Event<SendOtpApiResponse>>()
    private val verifyOtpResult = MutableLiveData<Event<VerifyOtpApiResponse>>()
    /**
     * Written only by verifyOtp, for a rejected code or a server error body; the other actions
     * report errors through postError or phoneUpdateError.
     */
    private val errorMessage = MutableLiveData<Event<String>>()
    private val updatePhoneResult = MutableLiveData<Event<UpdatePhoneApiResponse>>()
    /**
     * Carries updatePhoneNumber failures that come with a server message; a null or unreadable
     * error body still goes through postError.
     */
    private val phoneUpdateError = MutableLiveData<Event<String>>()
    /**
     * Holds the confirmation text from requestPasswordReminder, or a local fallback string when
     * the reply cannot be parsed.
     */
    private val passwordReminderResult = MutableLiveData<Event<String>>()

    /**
     * The getters return the mutable objects themselves, so anything holding them can also set
     * values.
     */
    fun getUpdatePhoneResult(): MutableLiveData<Event<UpdatePhoneApiResponse>> = updatePhoneResult
    fun getPhoneUpdateError(): MutableLiveData<Event<String>> = phoneUpdateError

    fun getVerifyOtpResult(): MutableLiveData<Event<VerifyOtpApiResponse>> = verifyOtpResult

    fun getResendInviteResult(): MutableLiveData<Event<ModelLoginInfo.ModelResendInvitaionSection>> =
        resendInviteResult

    fun getResetPasswordResult(): MutableLiveData<Event<ModelLoginInfo.ModelResetPassInfo>> =
        resetPasswordResult

    fun getAlreadyLoggedInResult(): MutableLiveData<Event<ModelLoginInfo.ModelUserAlreadyLogedIn>> =
        alreadyLoggedInResult

    /**
     * Asks the server to resend the verification email. A successful reply shows its message as a
     * snackbar, while a normal reply with isSuccess false shows nothing.
     */
    fun resendVerificationEmail(email: String) {
        ApiRequests.resendEmail(appContext, email, object : ApiCallback() {
            override fun requestCompleted(responce: Any) {
                super.requestCompleted(responce)
                postFlag(false)
                // The cast requires ApiRequests to deliver a ModelResendEmailApiResponse here;
                // this handler has no catch around it.
                val modelResendEmailApiResponse = responce as ModelResendEmailApiResponse
                if (modelResendEmailApiResponse.isSuccess) {
                    val message: String =
                        modelResendEmailApiResponse.message
                    postSnackbar(message)
                }
            }

            // A transport-level failure only clears the progress flag; no message is shown.
            override fun requestEndedWithError(error: VolleyError?) {
                super.requestEndedWithError(error)
                postFlag(false)
            }

            override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                super.requestEndedWithErrorResponce(responce)
                postFlag(false)
                try {
                    // responce!! turns a null body into an exception, which the catch below
                    // converts into a connectivity or generic message.
                    if (!responce!!.success) {
                        val message: String =
                            responce.message
                        postError(message)
                    }
                } catch (e: Exception) {
                    // The fallback text depends on connectivity at that moment: offline gives
                    // internet_connection_issue, online gives process_failed.
                    if (!NetworkUtils.isNetworkAvailable(
                            appContext
                        )
                    ) {
                        postError(getStringRes(R.string.internet_connection_issue))
                    } else {
                        postError(getStringRes(R.string.process_failed))
                    }
                }

            }

            // Raises the progress flag; each ending callback lowers it again.
            override fun requestStarted() {
                super.requestStarted()
                postFlag(true)
            }
        })
    }


    /**
     * Logs in with phone and password. forceLogin is passed straight through to registerUser, and
     * the reply fans out to one of several streams depending on its content.
     */
    fun login(phone: String, password: String, countryCode: String?, forceLogin: String) {

        try {
            // The value stored under DEEPLINK_VIP_KEY in SessionPrefs is sent with the login.
            val deeplinkVipKey = SessionPrefs.getStoredString(appContext, "DEEPLINK_VIP_KEY")

            // The phone is sent as given while the password is trimmed, so " abc " goes out as
            // "abc".
            ApiRequests.registerUser(
                appContext,
                forceLogin,
                null,
                phone,
                password.trim(),
                deeplinkVipKey,
                null,
                countryCode,
                object : ApiCallback() {
                    // success is a string flag: "true" or "1" in any case counts as success, and
                    // "false" or "0" counts as failure. A null or any other value matches neither
                    // branch and only clears the progress flag.
                    override fun requestCompleted(responce: Any) {
                        postFlag(false)
                        try {
                            val modelLoginResponse = responce as ModelLoginResponse
                            if (modelLoginResponse.success != null && (modelLoginResponse.success.equals(
                                    "true", ignoreCase = true
                                ) || modelLoginResponse.success.equals("1", ignoreCase = true))
                            ) {
                                val modelLoginUserInfoData =
                                    modelLoginResponse.data
                                if (modelLoginUserInfoData != null) {
                                    // A successful reply can still say the account must register
                                    // first. Its message is then shown as an error and loginResult
                                    // stays unset. For example, success "TRUE" with
                                    // registration_required true and message "Sign up first" posts
                                    // "Sign up first".
                                    if (modelLoginUserInfoData.registration_required) {
                                        if (modelLoginUserInfoData.message != null && !TextUtils.isEmpty(modelLoginUserInfoData.message)) {
                                            val message: String =
                                                modelLoginUserInfoData.message
                                            postError(message)
                                        }
                                    } else {
                                        // An empty user_id leaves every stream untouched even
                                        // though the call succeeded.
                                        if (!TextUtils.isEmpty(modelLoginUserInfoData.user_id)) {
                                            // setValue must run on the main thread, so ApiRequests
                                            // has to deliver this callback there.
                                            loginResult.setValue(Event(modelLoginResponse))
                                        }
                                    }
                                } else {
                                    // A success flag without a data block is treated as a failed
                                    // login and logged as login_fail.
                                    postError(getStringRes(R.string.process_failed))
                                    AnalyticsEventJsonHandler.logEvent(appContext, "Login", "login_fail", false)
                                }
                            } else if (modelLoginResponse.success != null && (modelLoginResponse.success.equals(
                                    "false",
                                    ignoreCase = true
                                ) || modelLoginResponse.success.equals(
                                    "0",
                                    ignoreCase = true
                                ))
                            ) {
                                // A failed login may carry a section telling which follow-up to show
                                if (modelLoginResponse.data != null
                                    && modelLoginResponse.data.resetPasswordSection != null
                                ) {
                                    // Sections are checked in a fixed order: reset password, then
                                    // already logged in, then resend invite. A reply carrying
                                    // several of them only triggers the first one present.
                                    resetPasswordResult.setValue(
                                        Event(
                                            modelLoginResponse.data.resetPasswordSection
                                        )
                                    )
                                } else if (modelLoginResponse.data != null && modelLoginResponse.data.userAlreadyLoggedinSection != null) {
                                    alreadyLoggedInResult.setValue(
                                        Event(
                                            modelLoginResponse.data.userAlreadyLoggedinSection
                                        )
                                    )
                                } else if (modelLoginResponse.data != null && modelLoginResponse.data.resendInviteSection != null) {
                                    resendInviteResult.setValue(
                                        Event(
                                            modelLoginResponse.data.resendInviteSection
                                        )
                                    )
                                } else if (modelLoginResponse.message != "") {
                                    val message: String = modelLoginResponse.message
                                    postError(message)
                                } else {
                                    postError(getStringRes(R.string.process_failed))
                                }
                                // Every failure branch above, including the section cases, logs
                                // the same login_fail event.
                                AnalyticsEventJsonHandler.logEvent(appContext, "Login", "login_fail", false)
                            }
                        } catch (e: Exception) {
                            // Any exception while reading the reply, such as a failed cast or a
                            // null data field, posts a connectivity or generic message and logs
                            // login_fail.
                            if (!NetworkUtils.isNetworkAvailable(
                                    appContext
                                )
                            ) {
                                postError(getStringRes(R.string.internet_connection_issue))
                            } else {
                                postError(getStringRes(R.string.process_failed))
                            }
                            AnalyticsEventJsonHandler.logEvent(appContext, "Login", "login_fail", false)
                        }
                    }

                    // Unlike the error-body path below, a transport failure here shows no message
                    // and logs no analytics event.
                    override fun requestEndedWithError(error: VolleyError?) {
                        postFlag(false)
                    }

                    // A null body throws at responce!! and is turned by the catch into a
                    // connectivity-based message.
                    override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                        postFlag(false)
                        try {
                            if (!responce!!.success) {
                                val message: String = responce.message
                                postError(message)
                            }
                        } catch (e: Exception) {
                            if (!NetworkUtils.isNetworkAvailable(
                                    appContext
                                )
                            ) {
                                postError(getStringRes(R.string.internet_connection_issue))
                            } else {
                                postError(getStringRes(R.string.process_failed))
                            }
                        }
                        // This runs after the try/catch, so every error-body reply records
                        // login_fail, whether or not a message was shown.
                        AnalyticsEventJsonHandler.logEvent(appContext, "Login", "login_fail", false)

                    }

                    override fun requestStarted() {
                        postFlag(true)
                    }
                })
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Requests an OTP for the phone. A successful reply is published on sendOtpAgainResult, and a
     * normal reply with isSuccess false publishes nothing.
     */
    fun sendOtp(countryCode: String, phone: String, countryID: String?) {
        ApiRequests.sendOtp(appContext, countryCode, phone, countryID, object : ApiCallback() {
            override fun requestCompleted(responce: Any) {
                super.requestCompleted(responce)
                postFlag(false)
                val sendOtpApiResponse = responce as SendOtpApiResponse
                if (sendOtpApiResponse.isSuccess) {
                    sendOtpAgainResult.setValue(Event(sendOtpApiResponse))
                }
            }

            override fun requestEndedWithError(error: VolleyError?) {
                super.requestEndedWithError(error)
                postFlag(false)
            }

            override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                super.requestEndedWithErrorResponce(responce)
                postFlag(false)
                try {
                    if (!responce!!.success) {
                        val message: String =
                            responce.message
                        postError(message)
                    }
                } catch (e: Exception) {
                    if (!NetworkUtils.isNetworkAvailable(
                            appContext
                        )
                    ) {
                        postError(getStringRes(R.string.internet_connection_issue))
                    } else {
                        postError(getStringRes(R.string.process_failed))
                    }
                }

            }

            override fun requestStarted() {
                super.requestStarted()
                postFlag(true)
            }
        })
    }

    /**
     * Makes the same sendOtp request as sendOtp, with the same error handling. Only the
     * destination differs: success lands in sendOtpResult.
     */
    fun resendOtp(countryCode: String, phone: String, countryID: String?) {
        ApiRequests.sendOtp(appContext, countryCode, phone, countryID, object : ApiCallback() {
            override fun requestCompleted(responce: Any) {
                super.requestCompleted(responce)
                postFlag(false)
                val sendOtpApiResponse = responce as SendOtpApiResponse
                if (sendOtpApiResponse.isSuccess) {
                    sendOtpResult.setValue(Event(sendOtpApiResponse))
                }
            }

            override fun requestEndedWithError(error: VolleyError?) {
                super.requestEndedWithError(error)
                postFlag(false)
            }

            override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                super.requestEndedWithErrorResponce(responce)
                postFlag(false)
                try {
                    if (!responce!!.success) {
                        val message: String =
                            responce.message
                        postError(message)
                    }
                } catch (e: Exception) {
                    if (!NetworkUtils.isNetworkAvailable(
                            appContext
                        )
                    ) {
                        postError(getStringRes(R.string.internet_connection_issue))
                    } else {
                        postError(getStringRes(R.string.process_failed))
                    }
                }

            }

            override fun requestStarted() {
                super.requestStarted()
                postFlag(true)
            }
        })
    }

    /**
     * Submits the new phone number together with the OTP. Only a reply that succeeds and reports
     * number_updated reaches updatePhoneResult; any other normal reply sends its message to
     * phoneUpdateError.
     */
    fun updatePhoneNumber(countryCode: String, phone: String, otp: String, countryID: String?) {
        ApiRequests.updatePhone(
            appContext,
            countryCode,
            phone,
            otp,
            countryID,
            object : ApiCallback() {
                override fun requestCompleted(responce: Any) {
                    super.requestCompleted(responce)
                    postFlag(false)
                    val updatePhoneApiResponse = responce as UpdatePhoneApiResponse
                    if (updatePhoneApiResponse.isSuccess) {
                        // Comparing with true also routes a null number_updated to the error
                        // stream. For example, isSuccess true with number_updated false shows the
                        // reply's message as a phone-update error.
                        if (updatePhoneApiResponse.data.number_updated == true) {
                            updatePhoneResult.setValue(Event(updatePhoneApiResponse))
                        } else {
                            phoneUpdateError.setValue(Event(updatePhoneApiResponse.message))
                        }
                    } else {
                        phoneUpdateError.setValue(Event(updatePhoneApiResponse.message))
                    }
                }

                override fun requestEndedWithError(error: VolleyError?) {
                    super.requestEndedWithError(error)
                    postFlag(false)
                }

                override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                    super.requestEndedWithErrorResponce(responce)
                    postFlag(false)
                    try {
                        if (!responce!!.success) {
                            // Server error bodies stay on the phone-update stream, while the catch
                            // below falls back to the general postError path.
                            phoneUpdateError.setValue(Event(responce.message))
                        }
                    } catch (e: Exception) {
                        if (!NetworkUtils.isNetworkAvailable(
                                appContext
                            )
                        ) {
                            postError(getStringRes(R.string.internet_connection_issue))
                        } else {
                            postError(getStringRes(R.string.process_failed))
                        }
                    }

                }

                override fun requestStarted() {
                    super.requestStarted()
                    postFlag(true)
                }
            })
    }

    /**
     * Checks an OTP for the phone. A verified code reaches verifyOtpResult, and a rejected code or
     * an error body puts the server message on errorMessage.
     */
    fun verifyOtp(countryCode: String, phone: String, otp: String, countryID: String?) {
        ApiRequests.verifyOtp(
            appContext,
            countryCode,
            phone,
            otp,
            countryID,
            object : ApiCallback() {
                override fun requestCompleted(responce: Any) {
                    super.requestCompleted(responce)
                    postFlag(false)
                    val verifyOtpApiResponse = responce as VerifyOtpApiResponse
                    if (verifyOtpApiResponse.isSuccess) {
                        // isSuccess only says the call worked; otp_verified decides whether the
                        // code was right, so a successful call with a wrong code still ends as an
                        // error.
                        if (verifyOtpApiResponse.data.otp_verified) {
                            verifyOtpResult.setValue(Event(verifyOtpApiResponse))
                        } else {
                            errorMessage.setValue(Event(verifyOtpApiResponse.message))
                        }
                    } else {
                        errorMessage.setValue(Event(verifyOtpApiResponse.message))
                    }
                }

                override fun requestEndedWithError(error: VolleyError?) {
                    super.requestEndedWithError(error)
                    postFlag(false)
                }

                override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                    super.requestEndedWithErrorResponce(responce)
                    postFlag(false)
                    try {
                        if (!responce!!.success) {
                            errorMessage.setValue(Event(responce.message))
                        }
                    } catch (e: Exception) {
                        // Only null or unreadable error bodies use postError instead of
                        // errorMessage.
                        if (!NetworkUtils.isNetworkAvailable(
                                appContext
                            )
                        ) {
                            postError(getStringRes(R.string.internet_connection_issue))
                        } else {
                            postError(getStringRes(R.string.process_failed))
                        }
                    }

                }

                override fun requestStarted() {
                    super.requestStarted()
                    postFlag(true)
                }
            })
    }

    fun getErrorMessage(): MutableLiveData<Event<String>> = errorMessage

    fun getLoginResult(): MutableLiveData<Event<ModelLoginResponse>> = loginResult
    /**
     * getResendOtpResult returns the stream that sendOtp fills, and getSendOtpResult returns the
     * one that resendOtp fills.
     */
    fun getResendOtpResult(): MutableLiveData<Event<SendOtpApiResponse>> = sendOtpAgainResult
    fun getSendOtpResult(): MutableLiveData<Event<SendOtpApiResponse>> = sendOtpResult
    fun getPasswordReminderResult(): MutableLiveData<Event<String>> = passwordReminderResult

    /**
     * Sends the trimmed email through sendEmailUpdate and reads the raw reply text itself rather
     * than receiving a parsed model.
     */
    fun requestPasswordReminder(email: String, phone: String) {
        ApiRequests.sendEmailUpdate(
            appContext,
            email.trim(),
            object : ApiCallback() {
                // This overload receives the reply as a string, which is parsed here as JSON.
                override fun requestCompleted(response: String?) {
                    postFlag(false)
                    try {
                        val data = JSONObject(response)
                        // The expected shape is a boolean success, a data.message on success, and
                        // a top-level message on failure. For example,
                        // {"success":true,"data":{"message":"Sent"}} publishes "Sent".
                        if (data.getBoolean("success")) {
                            passwordReminderResult.setValue(Event(
                                data.getJSONObject("data").getString("message")))
                        } else {
                            val message: String = data.getString("message")
                            postError(message)
                        }
                    } catch (e: java.lang.Exception) {
                        // Any parse error, including a null reply or a missing key, is reported on
                        // the result stream with the local password_reminder text instead of as an
                        // error.
                        passwordReminderResult.setValue(
                            Event(
                                getStringRes(R.string.password_reminder)
                            )
                        )
                    }
                    // The base handler is called only after the result or error has been
                    // published.
                    super.requestCompleted(response)
                }

                override fun requestEndedWithError(error: VolleyError?) {
                    postFlag(false)
                }

                override fun requestEndedWithErrorResponce(responce: ModelErrorResponce?) {
                    // Same fallback as the other actions: a null or unreadable body gives a
                    // connectivity-based message, and a body with success false shows its own
                    // message.
                    postFlag(false)
                    try {
                        if (!responce!!.success) {
                            val message: String =
                                responce.message
                            postError(message)
                        }
                    } catch (e: Exception) {
                        if (!NetworkUtils.isNetworkAvailable(
                                appContext
                            )
                        ) {
                            postError(getStringRes(R.string.internet_connection_issue))
                        } else {
                            postError(getStringRes(R.string.process_failed))
                        }
                    }
                }

                // Raises the progress flag before the request; requestCompleted and both error
                // callbacks lower it.
                override fun requestStarted() {
                    postFlag(true)
                }
            })
    }
}
