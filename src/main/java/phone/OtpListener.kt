package phone

/**
 * Callbacks from SmsOtpReceiver, one per retrieved message or timeout.
 */
interface OtpListener {
    /**
     * otp is the first six-digit word found in the SMS.
     */
    fun onOtpReceived(otp: String)
    fun onOtpTimeout()
}
