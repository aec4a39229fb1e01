package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.zalmefen.hcvmentertainer.R;

/**
 * A spinner shown while a request runs (this one class also stands for the name
 * dialog.LoadingDialog). The back key does not close it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
