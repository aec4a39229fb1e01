/*
 * Dialog finish listener that closes the landing activity it was built with when the dialog
 * reports it is done.
 */
package com.zalmefen.hcvmentertainer;

import app.dialog.MessageDialog;

class FinishCallback implements MessageDialog.FinishListener {
    final ActivityLanding activity;

    FinishCallback(ActivityLanding activityLanding) {
        this.activity = activityLanding;
    }

    public void onFinish() {
        this.activity.finish();
    }
}
