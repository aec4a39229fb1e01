/*
 * Extension helpers that focus a field and show the keyboard, or navigate, catching and discarding
 * exceptions so a failure leaves the screen as it was. If the window has no focus yet, showing the
 * keyboard waits for the first window-focus gain.
 */
package phone

import android.content.Context
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.NavDirections

// Request focus and show keyboard safely
fun EditText.requestFocusAndShowKeyboard() {
    try {
        requestFocus()
        moveCursorToEnd()

        if (hasWindowFocus()) {
            showKeyboardWhenFocused()
        } else {
            // The listener removes itself after the first focus gain, so the keyboard request
            // happens only once.
            viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    if (hasFocus) {
                        showKeyboardWhenFocused()
                        viewTreeObserver.removeOnWindowFocusChangeListener(this)
                    }
                }
            })
        }
    } catch (e: Exception) {
    }
}

// Move cursor to end of the text
private fun EditText.moveCursorToEnd() {
    try {
        setSelection(text.length)
    } catch (e: Exception) {
    }
}

// Show keyboard if already focused
private fun EditText.showKeyboardWhenFocused() {
    if (isFocused) {
        // Posting puts the request on the view's message queue, so it runs after the current
        // UI-thread work.
        post { showKeyboardNow() }
    }
}

// Actually show the keyboard
private fun EditText.showKeyboardNow() {
    try {
        val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    } catch (e: Exception) {
    }
}

/**
 * navigate throws when the action cannot be reached from the current destination, for example on a
 * repeated tap; such calls are dropped without effect.
 */
fun NavController.navigateSafely(directions: NavDirections) {
    try {
        this.navigate(directions)
    } catch (e: Exception) {
    }
}
