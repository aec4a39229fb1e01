/*
 * A countdown timer whose only action is at the end: it clears AppHelper.enabledFlag and starts a
 * RedemptionSyncThread with the application context.
 */
package analytics;

import android.os.CountDownTimer;

import app.data.lookup.AppHelper;

import com.zalmefen.connect.utils.RedemptionSyncThread;
import com.zalmefen.hcvmentertainer.AppClass;

public class BackoffTimer extends CountDownTimer
{


    public BackoffTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Intermediate ticks are ignored; only the finish has an effect.
     */
    @Override
    public void onTick(long millisUntilFinished)
    {

    }

    @Override
    public void onFinish()
    {

        AppHelper.enabledFlag=false;

        RedemptionSyncThread   syncThread = new RedemptionSyncThread(AppClass.getAppContext(), null);
       syncThread.start();

        cancel();
    }
}
