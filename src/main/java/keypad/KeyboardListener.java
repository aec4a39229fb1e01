package keypad;

import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;

/**
 * Keys of the PIN keypad (the project's Lollipin KeyboardView): a key tapped, the keypad hidden.
 */
public interface KeyboardListener {

    void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum);

    void onKeyboardHidden();
}
