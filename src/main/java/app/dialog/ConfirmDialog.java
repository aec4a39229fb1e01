package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

/**
 * A question with Cancel and OK (this one class also stands for the name dialogs.ConfirmDialog).
 * Both buttons close it; OK then tells the ConfirmListener, when one is set. With a picture and a
 * button text it is a message with that picture and one button.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    public ConfirmDialog(Context context, String message, ConfirmListener listener) {
        this(context);
        setMessage(message);
        setActionListener(listener);
    }

    public ConfirmDialog(Context context, String message, int imageRes, int buttonTextRes, ConfirmListener listener) {
        this(context, message, listener);
        ImageView image = (ImageView) findViewById(R.id.iv_image);
        image.setImageResource(imageRes);
        image.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.btn_ok)).setText(buttonTextRes);
        findViewById(R.id.btn_cancel).setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
    }

    public void setActionListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * show(), except that a window that is already gone shows nothing.
     */
    public void showDialog() {
        try {
            show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && listener != null) {
            listener.onConfirm();
        }
    }
}
