/*
 * Asks the user about location use in a dialog that closes only through its three buttons. Yes
 * calls the listener and then cancels, cancel just closes, and the don't-show option stores a flag
 * before closing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.hcvmentertainer.R;

public class LocationPermissionDialog extends Dialog implements View.OnClickListener {

    private OnPermissionAllowedListener listener;
    private TextView cancelButton;
    private TextView yesButton;
    private TextView dontShowButton;

    public LocationPermissionDialog(Context context, OnPermissionAllowedListener listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_location_permission);
        // The listener may be null, and onClick then skips the callback.
        this.listener = listener;
        cancelButton = (TextView) findViewById(R.id.textview_popup_cancel);
        cancelButton.setOnClickListener(this);

        yesButton = (TextView) findViewById(R.id.tv_yes_please);
        yesButton.setOnClickListener(this);

        dontShowButton = (TextView) findViewById(R.id.tv_popup_not_show);
        dontShowButton.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            cancel();
        } else if (v == yesButton) {
            if (listener != null) {
                // The listener runs before cancel, while the dialog is still showing.
                listener.onAllowed();
            }
            cancel();
        } else if (v == dontShowButton) {
            // Stores 1 under this key. The listener is not told about this choice.
            SettingsPrefs.putInt3("location_permission_dlg", 1);
            cancel();
        }
    }

    public interface OnPermissionAllowedListener {
        public void onAllowed();
    }
}
