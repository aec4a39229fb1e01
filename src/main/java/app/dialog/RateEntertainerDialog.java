/*
 * Asks the user to rate the app. Each of its three buttons stores a preference and logs an
 * analytics event before closing. A static reference to the dialog created last lets isNotShowing
 * report whether one is already on screen.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;

import java.util.Calendar;

public class RateEntertainerDialog extends Dialog implements View.OnClickListener {

    /**
     * Replaced on every showDialog call, so isNotShowing reflects only the newest dialog.
     */
    private static RateEntertainerDialog instance;
    private TextView noThanksButton;
    private TextView rateButton;
    private TextView remindLaterButton;

    public RateEntertainerDialog(Context context) {
        super(context,R.style.dialog_style_simple);
                setContentView(R.layout.layout_dialog_rate_entertainer);
                noThanksButton = (TextView) findViewById(R.id.textview_no_thnaks);
                noThanksButton.setOnClickListener(this);

                rateButton = (TextView) findViewById(R.id.textview_rate_entertainer);
                rateButton.setOnClickListener(this);

                remindLaterButton = (TextView) findViewById(R.id.textview_rate_remind_latter);
                remindLaterButton.setOnClickListener(this);

                }

    /**
     * Returns true when no dialog has been created yet or the last one is no longer showing.
     */
    public static boolean isNotShowing() {
        if (instance != null && instance.isShowing()) {
            return false;
        }
        return true;
    }

    public static void showDialog(Context context) {
        try {
            // If the context's window is gone, show throws BadTokenException. The exception is
            // logged and nothing appears, but instance already points at the new dialog.
            instance = new RateEntertainerDialog(context);
            instance.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == noThanksButton) {
            // Both no-thanks and rate store is_user_rated as the string true.
            AppPrefs.putString2(getContext(), "is_user_rated", "true");
            AnalyticsEventJsonHandler.logEvent(getContext(), "Rate Card", "click_no_thanks", true);
            cancel();
        } else if (v == rateButton) {
            AppPrefs.putString2(getContext(), "is_user_rated", "true");
            try {
                Intent int1;
                // Opens the store listing for this app's own package through a market: URI. Any
                // failure, such as no app handling the URI, is logged and the dialog still closes.
                int1 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this
                        .getContext().getApplicationContext().getPackageName()));

                this.getContext().startActivity(int1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            AnalyticsEventJsonHandler.logEvent(getContext(), "Rate Card", "click_rate_entertainer", true);
            cancel();
        } else if (v == remindLaterButton) {
            // Stores the current time in milliseconds as a decimal string.
            AppPrefs.putString2(getContext(), "last_date_time", Calendar.getInstance()
                    .getTimeInMillis() + "");
            AnalyticsEventJsonHandler.logEvent(getContext(), "Rate Card", "click_remind_me_later", true);
            cancel();
        }
    }
}
