package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

/**
 * A message with an OK button (this one class also stands for the name dialog.MessageDialog). The
 * OK button closes the dialog and then tells the FinishListener, when one is given. The texts set
 * through the setters are applied by build(); a continue button shows only when its text is set,
 * and only closes the dialog.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    public interface FinishListener {
        void onFinish();
    }

    private final CharSequence message;
    private FinishListener listener;
    private String buttonText;
    private String continueButtonText;
    private Integer buttonColor;

    public MessageDialog(Context context, String message) {
        this(context, message, null, null);
    }

    /** A message with styled text (e.g. from Html.fromHtml). */
    public MessageDialog(Context context, CharSequence message) {
        this(context, message, null, null);
    }

    public MessageDialog(Context context, String message, FinishListener listener) {
        this(context, message, null, listener);
    }

    public MessageDialog(Context context, CharSequence message, Drawable background, FinishListener listener) {
        super(context, R.style.dialog_style_simple);
        this.message = message;
        this.listener = listener;
        setContentView(R.layout.dialog_message);
        if (background != null) {
            findViewById(R.id.ll_message_root).setBackground(background);
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);
        build();
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setContinueButtonText(String continueButtonText) {
        this.continueButtonText = continueButtonText;
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setActionListener(FinishListener listener) {
        this.listener = listener;
    }

    public void build() {
        ((TextView) findViewById(R.id.tv_message)).setText(message);
        Button ok = (Button) findViewById(R.id.btn_ok);
        if (buttonText != null && !buttonText.isEmpty()) {
            ok.setText(buttonText);
        }
        if (buttonColor != null) {
            ok.setBackgroundColor(buttonColor);
        }
        Button next = (Button) findViewById(R.id.btn_continue);
        if (continueButtonText != null && !continueButtonText.isEmpty()) {
            next.setText(continueButtonText);
            next.setVisibility(View.VISIBLE);
        } else {
            next.setVisibility(View.GONE);
        }
    }

    public void display() {
        show();
    }

    public void showError() {
        show();
    }

    public void showMessage() {
        show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.btn_ok && listener != null) {
            listener.onFinish();
        }
    }
}
