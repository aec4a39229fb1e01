/*
 * Builds a plain-text ACTION_SEND intent aimed at one app's package, starts it through the
 * fragment with the stored request code, and then closes the popup. The constructor joins the
 * message and the share link into the one text that every network receives. The listener hears the
 * chosen network only when the start call returns without ActivityNotFoundException.
 * onActivityResult matches the request code, so only this popup's own launch closes it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmefen.hcvmentertainer.R;

/**
 * Shares a text and its link on Facebook, Twitter or WhatsApp (through the fragment, so the
 * answer comes back to its onActivityResult, which hands it here); the listener hears which.
 */
public class SharePopup extends Dialog implements View.OnClickListener {

    public interface ShareListener {
        void onFacebook();

        void onTwitter();

        void onWhatsApp();
    }

    private final Fragment fragment;
    private final String text;
    private final int requestCode;
    private ShareListener listener;

    public SharePopup(Activity activity, Fragment fragment, String message, String id, String logoUrl, String shareUrl, int requestCode) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_share_popup);
        this.fragment = fragment;
        // The shared text is the message, one space, then the link; for example, "Hi" and "u" give
        // "Hi u".
        this.text = message + " " + shareUrl;
        // Kept so that onActivityResult can tell this popup's answer from the fragment's other
        // results.
        this.requestCode = requestCode;
        ((TextView) findViewById(R.id.tv_share_message)).setText(message);
        findViewById(R.id.btn_share_facebook).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
        findViewById(R.id.btn_share_whatsapp).setOnClickListener(this);
        // The close icon matches none of the branches in onClick, so a tap on it only reaches the
        // dismiss call.
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // If the target app is not installed, startActivityForResult throws before the listener
        // line runs, so no network is reported.
        try {
            if (v.getId() == R.id.btn_share_facebook) {
                fragment.startActivityForResult(send("com.facebook.katana"), requestCode);
                if (listener != null) listener.onFacebook();
            } else if (v.getId() == R.id.btn_share_twitter) {
                fragment.startActivityForResult(send("com.twitter.android"), requestCode);
                if (listener != null) listener.onTwitter();
            } else if (v.getId() == R.id.btn_share_whatsapp) {
                fragment.startActivityForResult(send("com.whatsapp"), requestCode);
                if (listener != null) listener.onWhatsApp();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Runs for every tap, including the close icon and failed launches.
        dismiss();
    }

    /** The share app's answer: the popup is done. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onClick has usually dismissed the popup already, so isShowing keeps this from dismissing
        // it a second time.
        if (requestCode == this.requestCode && isShowing()) {
            dismiss();
        }
    }

    private Intent send(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Setting the package sends the intent straight to that one app, with no chooser shown.
        intent.setPackage(packageName);
        return intent;
    }
}
