/*
 * Offers three ways to send an invitation. Each share button closes the dialog, starts the
 * matching intent with the message and link joined, and only then reports the channel to the
 * optional listener. If no app can take the intent, startActivity throws before the listener call,
 * so no channel is reported.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;

/**
 * Invites a friend to an outlet: the message and the outlet's link go out by SMS, Messenger or
 * WhatsApp; the listener hears which.
 */
public class InviteDialog extends Dialog implements View.OnClickListener {

    public interface InviteListener {
        void onSmsInvite();

        void onMessengerInvite();

        void onWhatsappInvite();
    }

    private final Activity activity;
    private final String text;
    private InviteListener listener;

    public InviteDialog(Activity activity, Fragment fragment, String message, String imageUrl, String logoUrl, String deepLink) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_invite);
        this.activity = activity;
        // The shared text is the message and the link separated by one space, while the dialog
        // itself shows the message alone.
        this.text = message + " " + deepLink;
        ((TextView) findViewById(R.id.tv_invite_message)).setText(message);
        AppHelper.displayImage((ImageView) findViewById(R.id.iv_invite_logo), logoUrl);
        findViewById(R.id.btn_invite_sms).setOnClickListener(this);
        findViewById(R.id.btn_invite_messenger).setOnClickListener(this);
        findViewById(R.id.btn_invite_whatsapp).setOnClickListener(this);
        // The close button also goes through onClick. It matches no branch, so it only dismisses.
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public void setInviteListener(InviteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so every button closes it whether or not a share follows.
        dismiss();
        try {
            if (v.getId() == R.id.btn_invite_sms) {
                // ACTION_SENDTO with a bare smsto: address opens an SMS app with no recipient
                // filled in, and the text goes in the sms_body extra.
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sms.putExtra("sms_body", text);
                activity.startActivity(sms);
                // The listener hears of the SMS only after startActivity has returned without
                // throwing.
                if (listener != null) listener.onSmsInvite();
            } else if (v.getId() == R.id.btn_invite_messenger) {
                activity.startActivity(send("com.facebook.orca"));
                if (listener != null) listener.onMessengerInvite();
            } else if (v.getId() == R.id.btn_invite_whatsapp) {
                activity.startActivity(send("com.whatsapp"));
                if (listener != null) listener.onWhatsappInvite();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain-text ACTION_SEND limited to one package, so only that app is asked. If that
     * app is not installed, startActivity throws ActivityNotFoundException.
     */
    private Intent send(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);
        return intent;
    }
}
