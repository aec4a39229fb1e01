/*
 * Builds the PIN keypad from the view_keyboard layout and registers itself as the click handler of
 * its eleven keys. KEY_IDS and KEYS are parallel arrays, so a tapped view's id is matched to the
 * key at the same index and passed to the listener. setEnabled passes the state on to every key.
 * Taps are dropped while no listener is set.
 */
package com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.zalmefen.hcvmentertainer.R;

import keypad.KeyboardListener;

/**
 * The PIN keypad (project copy of Lollipin's KeyboardView): digits 0-9 and clear
 * (layout view_keyboard), each tap reported to the listener. Disabled, its keys take no taps.
 */
public class KeyboardView extends LinearLayout implements View.OnClickListener {

    /**
     * Index i here pairs with KEYS[i]; both arrays must keep the same length and order. For
     * example, index 10 maps pin_code_button_clear to BUTTON_CLEAR.
     */
    private static final int[] KEY_IDS = {R.id.pin_code_button_0, R.id.pin_code_button_1, R.id.pin_code_button_2,
            R.id.pin_code_button_3, R.id.pin_code_button_4, R.id.pin_code_button_5, R.id.pin_code_button_6,
            R.id.pin_code_button_7, R.id.pin_code_button_8, R.id.pin_code_button_9, R.id.pin_code_button_clear};
    private static final KeyboardButtonEnum[] KEYS = {KeyboardButtonEnum.BUTTON_0, KeyboardButtonEnum.BUTTON_1,
            KeyboardButtonEnum.BUTTON_2, KeyboardButtonEnum.BUTTON_3, KeyboardButtonEnum.BUTTON_4,
            KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6, KeyboardButtonEnum.BUTTON_7,
            KeyboardButtonEnum.BUTTON_8, KeyboardButtonEnum.BUTTON_9, KeyboardButtonEnum.BUTTON_CLEAR};

    private KeyboardListener listener;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true places the layout's buttons directly inside this LinearLayout, so
        // findViewById below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_keyboard, this, true);
        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setKeyboardButtonClickedListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling only the parent would still let the child buttons take clicks, so each key is
        // disabled in turn.
        super.setEnabled(enabled);
        for (int id : KEY_IDS) {
            findViewById(id).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        // Scans all ids for the tapped view; only one id matches, and nothing is reported while
        // the listener is null.
        for (int i = 0; i < KEY_IDS.length; i++) {
            if (v.getId() == KEY_IDS[i] && listener != null) {
                listener.onKeyboardClick(KEYS[i]);
            }
        }
    }
}
