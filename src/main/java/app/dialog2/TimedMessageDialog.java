/*
 * Shows a title and message in a card at the top of the screen, styled from the SDK user config
 * when there is one. It dismisses itself on the close icon, on a title or message tap that hands
 * the click URL to a listener, or after a configured timeout. The constructor stores its arguments
 * before calling applyContent, which reads them. Showing is left to the caller through
 * showWithTimeout, which calls show and then may schedule the dismissal on a Timer.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import callbacks.ActionHandler;
import callbacks.EngagementCallback;
import chat.ChatUserConfig;
import engagement.EngagementSdk;
import app.sdk.IdRes;
import app.sdk.LayoutRes;
import app.sdk.ThemeStyles;
import app.util.ViewUtils;
import engagement.EventTracker;

public class TimedMessageDialog extends Dialog implements View.OnClickListener {
    private ImageView ivClose;
    private TextView txtMessage;
    private TextView txtTitle;
    private Activity act;
    private String clickUrl;
    private String message;
    private String title;
    private String cardColor;
    private String iconUrl;
    private ActionHandler listener;

    public TimedMessageDialog(Activity act, String title,String message,String iconUrl,String cardColor, String clickUrl,ActionHandler listener) {
        super(act, ThemeStyles.engagement_timed_dialog_theme1);
        this.act = act;
        this.iconUrl = iconUrl;
        this.cardColor = cardColor;
        this.clickUrl =clickUrl;
        this.listener = listener;
        this.title= title;
        this.message = message;
        // The layout must be set before applyContent, whose findViewById calls need the inflated
        // views.
        setContentView(LayoutRes.engagement_dialog_timed_message);
        Window window = this.getWindow();
        // Touches outside the card reach the activity behind it, the card takes no key focus, and
        // outside touches still arrive as ACTION_OUTSIDE.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.TOP);

        //set Animation
        getWindow().setWindowAnimations(ThemeStyles.engagement_slide_in_out_animation);
        // Only the close icon, a handled tap or the timeout closes the dialog; back and outside
        // taps do not.
        this.setCancelable(false);
        setCanceledOnTouchOutside(false);
        applyContent();
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }


    //Bind the views and apply the configured styling
    private void applyContent() {
        CardView cardView = findViewById(IdRes.msgBoxWrapper);
        ImageView ivIcon = findViewById(IdRes.cardIcon);
        ivClose = findViewById(IdRes.webviewClose);
        ivClose.setOnClickListener(this);

        txtTitle = findViewById(IdRes.cardTitle);
        txtTitle.setOnClickListener(this);

        txtMessage = findViewById(IdRes.cardMessage);
        // This lets a message longer than the view scroll inside it.
        txtMessage.setMovementMethod(new ScrollingMovementMethod());
        txtMessage.setOnClickListener(this);

        // Without an SDK instance or user config, all styling is skipped and the layout defaults
        // stay. Title and message are still set below.
        if (EngagementSdk.getInstance() != null && EngagementSdk.getInstance().getUserConfig() != null) {
            ChatUserConfig config = EngagementSdk.getInstance().getUserConfig();
            //The cardColor passed to the dialog wins over the config
            if (cardColor != null && !cardColor.equalsIgnoreCase("")) {
                // The argument color wins, then the config color, then the layout default. A
                // malformed color string makes Color.parseColor throw IllegalArgumentException out
                // of the constructor.
                cardView.setCardBackgroundColor(Color.parseColor(cardColor));

            } else {
                //Try loading config
                if (config.getCardBackgroundColor() != null && !config.getCardBackgroundColor().equalsIgnoreCase("")) {
                    cardView.setCardBackgroundColor(Color.parseColor(config.getCardBackgroundColor()));
                }
            }

            // A hidden icon in the config wins over any iconUrl passed in.
            if (config.isIconHidden()) {
                ivIcon.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                if (iconUrl != null && !iconUrl.equalsIgnoreCase("")) {
                    ViewUtils.loadImage(act, iconUrl, ivIcon);
                } else {
                    if (config.getIconName() != null && !config.getIconName().equalsIgnoreCase("")) {
                        // The type defaults to drawable, e.g. icon name "ic_card" with no type
                        // looks up drawable/ic_card in the app's package. getIdentifier returns 0
                        // when nothing matches.
                        String konfigIconType = "drawable";
                        if (config.getIconType() != null && ! config.getIconType().equalsIgnoreCase("")){
                            konfigIconType = config.getIconType();
                        }
                        int img = act.getResources().getIdentifier(config.getIconName(), konfigIconType, act.getPackageName());
                        ivIcon.setImageResource(img);
                    }
                }
            }
            //Text Color
            if (config.getTitleColor() != null && !config.getTitleColor().equalsIgnoreCase("")) {
                txtTitle.setTextColor(Color.parseColor(config.getTitleColor()));
            }

            if (config.getMessageColor() != null && !config.getMessageColor().equalsIgnoreCase("")) {
                txtMessage.setTextColor(Color.parseColor(config.getMessageColor()));
            }

            //Text Size
            if (config.getTitleSize() != null && !config.getTitleSize().equalsIgnoreCase("")) {
                // Sizes are strings read as sp values, e.g. "16" becomes 16 sp. A non-numeric
                // string throws NumberFormatException.
                txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(config.getTitleSize()));
            }

            if (config.getMessageSize() != null && !config.getMessageSize().equalsIgnoreCase("")) {
                txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(config.getMessageSize()));
            }

        }

        //Setting the Title and Message text
        txtTitle.setText(title);
        txtMessage.setText(message);
    }


//******************************     TIME OUT FUNCTION     ******************************************************//

    public void showWithTimeout() {
        // The dialog is shown before the timeout is read, so it appears even when the timeout
        // string does not parse.
        this.show();
        // Timer.schedule takes milliseconds, so a timeout of "5000" dismisses the dialog about
        // five seconds after showing. A null, empty or "0" timeout schedules nothing, and the
        // dialog stays until closed.
        if (EngagementSdk.getInstance() != null && EngagementSdk.getInstance().getUserConfig() != null &&
                EngagementSdk.getInstance().getUserConfig().getTimeout() != null && !EngagementSdk.getInstance().getUserConfig().getTimeout().equalsIgnoreCase("") &&
                Long.parseLong(EngagementSdk.getInstance().getUserConfig().getTimeout()) != 0) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    TimedMessageDialog.this.dismiss();
                }
            }, Long.parseLong(EngagementSdk.getInstance().getUserConfig().getTimeout()));
        }
    }


    //******************************     ON CLICK     ******************************************************//
    @Override
    public void onClick(View v) {
        // Reference comparison works because applyContent registered this dialog as the click
        // listener for exactly these three views.
        if (v == ivClose) {
            this.dismiss();
        } else if (v == txtMessage || v == txtTitle) {
            // With no click URL or no listener, a title or message tap does nothing: no action, no
            // tracking and no dismissal.
            if(clickUrl != null && !clickUrl.equalsIgnoreCase("")){
                if(listener!=null){
                    // The listener gets the trimmed URL while the tracker gets it untrimmed, so a
                    // URL with surrounding spaces is tracked with them.
                    listener.handleAction(clickUrl.trim());
                    EventTracker.getInstance().track("clicked", clickUrl, new EngagementCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onError(String error) {
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    TimedMessageDialog.this.dismiss();
                }

            }
        }

    }
}
