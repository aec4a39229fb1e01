/*
 * Sends three SMS Retriever broadcasts into the receiver, each to a new receiver, and collects
 * what every listener heard in one shared list: a success whose text holds a six-digit word, a
 * success without one, and a timeout.
 */
package phone;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The code the OTP screens get from an SMS: the first word of exactly six digits. */
@RunWith(RobolectricTestRunner.class)
public class SmsOtpReceiverTest {

    private final List<String> heard = new ArrayList<>();

    private void receive(int status, String message) {
        SmsOtpReceiver receiver = new SmsOtpReceiver();
        receiver.setListener(new OtpListener() {
            @Override
            public void onOtpReceived(String otp) {
                heard.add(otp);
            }

            @Override
            public void onOtpTimeout() {
                heard.add("timeout");
            }
        });
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(status));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void theFirstSixDigitWordIsTheCode() {
        // 12345 has five digits, 1234567 has seven and 123456. is followed by a dot, so the test
        // expects 654321 as the code and no report of the later 111111.
        receive(CommonStatusCodes.SUCCESS, "<#> 12345 1234567 123456. 654321 is your code 111111");
        // A success with no such word must add nothing to the list, not even a timeout.
        receive(CommonStatusCodes.SUCCESS, "no code here");
        receive(CommonStatusCodes.TIMEOUT, null);
        assertEquals(List.of("654321", "timeout"), heard);
    }
}
