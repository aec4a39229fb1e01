/*
 * Shows a message with a single OK button. The two shorter constructors chain to the last one,
 * which fills the title and message and wires OK to close the dialog and then notify.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

/**
 * A titled message with an OK button; OK closes it and then tells the OnConfirmListener, when one
 * is given. An empty title is hidden.
 */
public class ConfirmationDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public ConfirmationDialog(Context context, String message) {
        // With no title and no listener, the title row is hidden and OK only closes the dialog.
        this(context, message, null, null);
    }

    public ConfirmationDialog(Context context, String message, String title) {
        this(context, message, title, null);
    }

    public ConfirmationDialog(Context context, String message, String title, final OnConfirmListener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_confirmation);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional; without one, OK only dismisses the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }
}
