package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of PIN dots (project copy of Lollipin's PinCodeRoundView): one dot per digit of the
 * PIN, the entered ones filled.
 */
public class PinCodeRoundView extends LinearLayout {

    private static final int EMPTY = Color.LTGRAY;
    private static final int FILLED = Color.DKGRAY;

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPinLength(int pinLength) {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }
        refresh(0);
    }

    /** Fills the first pinLength dots, e.g. 2 of 4 after two digits. */
    public void refresh(int pinLength) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i < pinLength ? FILLED : EMPTY);
        }
    }
}
