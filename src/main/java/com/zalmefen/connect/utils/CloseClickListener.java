/*
 * Click listener that calls finish() on the Activity360ImageDisplay it was built with, whichever
 * view was clicked.
 */
package com.zalmefen.connect.utils;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final Activity360ImageDisplay display;

    CloseClickListener(Activity360ImageDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View view) {
        display.finish();
    }
}
