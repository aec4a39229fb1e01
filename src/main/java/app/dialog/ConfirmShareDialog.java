package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

/**
 * Asks once more before offers are shared: the question and the e-mail address they go to, with
 * Share and Cancel. Either closes it first, then tells the listener.
 */
public class ConfirmShareDialog extends Dialog implements View.OnClickListener {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private final Listener listener;

    public ConfirmShareDialog(Context context, String message, String email, Listener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_confirm_share);
        this.listener = listener;
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        ((TextView) findViewById(R.id.tv_share_email)).setText(email);
        findViewById(R.id.btn_confirm_share).setOnClickListener(this);
        findViewById(R.id.btn_cancel_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_confirm_share) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
