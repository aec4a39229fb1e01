/*
 * Receives SMS Retriever broadcasts and passes the outcome to an optional OtpListener, which must
 * be set with setListener before anything is delivered. A SUCCESS status scans the message for a
 * six-digit code and calls onOtpReceived at most once per broadcast. TIMEOUT calls onOtpTimeout,
 * and other statuses or actions are ignored.
 */
package phone

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import java.util.regex.Pattern

class SmsOtpReceiver : BroadcastReceiver() {

    private var listener: OtpListener? = null

    fun setListener(otpReceiveListener: OtpListener) {
        this.listener = otpReceiveListener
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent?.action) {
            val extras = intent.extras
            // A retriever broadcast must carry extras holding a Status; if extras are absent, the
            // !! throws here.
            val status = extras!!.get(SmsRetriever.EXTRA_STATUS) as Status

            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    if (listener != null) {
                        // Splits on single spaces only, so a code with punctuation attached, such
                        // as "123456.", has seven characters and is skipped.
                        for (word in message.split(" ").toTypedArray()) {
                            // Only words of exactly six ASCII digits count, and the first one
                            // wins.
                            if (word.length == 6) {
                                // The anchors make find() succeed only when the whole word is
                                // digits, so "123456" passes and "12345a" does not.
                                val pattern = Pattern.compile("^[0-9]+$")
                                val matcher = pattern.matcher(word)
                                if (matcher.find()) {
                                    listener?.onOtpReceived(word)
                                    break
                                }
                            }
                        }
                    }
                }
                CommonStatusCodes.TIMEOUT -> {
                    if (listener != null)
                        listener?.onOtpTimeout()
                }
            }
        }


    }
}
