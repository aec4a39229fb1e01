package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

/**
 * A message with a picture and one button; the button closes the dialog and then tells the
 * ConfirmListener, when one is set.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener listener;

    public ConfirmDialog(Activity activity) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_confirm);
        findViewById(R.id.iv_confirm_image).setVisibility(View.GONE);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public ConfirmDialog(Activity activity, String message, int imageRes, int buttonTextRes, ConfirmListener listener) {
        this(activity);
        setMessage(message);
        ImageView image = (ImageView) findViewById(R.id.iv_confirm_image);
        image.setImageResource(imageRes);
        image.setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_confirm)).setText(buttonTextRes);
        setActionListener(listener);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_confirm_message)).setText(message);
    }

    public void setActionListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
