/*
 * Shows one of two prompts, depending on which constructor was used. With reset info it shows an
 * email field, and its button sends the address through ApiRequests.sendEmailUpdate, with a
 * loading dialog during the request and a result dialog afterwards. With already-logged-in info it
 * hides the email field and shows a change-mind button, and its main button calls
 * ResetConfirmListener before dismissing. populateViews fills the title, message, button labels
 * and image for both modes, and every request callback checks that the activity is not finishing
 * before touching dialogs.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelLoginInfo;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import com.zalmefen.connect.utils.NetworkUtils;
import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;

import org.json.JSONObject;

public class ResetPasswordDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only by the already-logged-in constructor, so it is null in reset mode.
     */
    private ResetPasswordDialog.ResetConfirmListener listener;
    private Activity activity;
    /**
     * Created on the first requestStarted and reused by later submits from this dialog.
     */
    private LoadingDialog progressDialog;
    private ModelLoginInfo.ModelUserAlreadyLogedIn alreadyLoggedInInfo;

    /**
     * Each constructor sets one of resetInfo and alreadyLoggedInInfo. populateViews and onClick
     * check resetInfo first to choose the mode.
     */
    private ModelLoginInfo.ModelResetPassInfo resetInfo;

    private EditText emailField;

    public ResetPasswordDialog(Activity activity, ModelLoginInfo.ModelResetPassInfo resetPassInfo) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_reset_password);
        if (getWindow() != null) {
            // Resizing for the soft keyboard keeps the email field and button reachable while
            // typing.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // resetInfo must be assigned before populateViews, which reads it to choose the mode.
        resetInfo = resetPassInfo;
        this.activity = activity;
        populateViews();
    }

    public ResetPasswordDialog(FragmentActivity activity, ModelLoginInfo.ModelUserAlreadyLogedIn modelUserAlreadyLogedIn, ResetPasswordDialog.ResetConfirmListener listener2) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_reset_password);
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        alreadyLoggedInInfo = modelUserAlreadyLogedIn;
        this.activity = activity;
        populateViews();
        // populateViews never reads the listener, so assigning it afterwards still makes it
        // available to onClick.
        listener = listener2;
    }

    private void populateViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);

        TextView changeMind = (TextView) findViewById(R.id.tv_change_mind);
        changeMind.setOnClickListener(this);

        TextView message = (TextView) findViewById(R.id.tv_description);

        TextView title = (TextView) findViewById(R.id.tv_title);

        emailField = (EditText) findViewById(R.id.et_email);

        Button rstPass = (Button) findViewById(R.id.btn_reset_pass);
        rstPass.setOnClickListener(this);

        ImageView imgLock = (ImageView) findViewById(R.id.iv_lock);

        // In reset mode the email input is visible, the change-mind button is hidden, and the
        // message is rendered from HTML.
        if (resetInfo != null) {
            title.setText(resetInfo.getTitle());
            rstPass.setText(resetInfo.getButtonTitle());
            changeMind.setVisibility(View.GONE);
            emailField.setVisibility(View.VISIBLE);
            message.setText(Html.fromHtml(resetInfo.getMessage()));

            // An empty image value falls back to the bundled lock icon. Otherwise AppUtils loads
            // the given image.
            if (TextUtils.isEmpty(resetInfo.getImage())) {
                // The theme-aware getDrawable overload exists only from Lollipop on, which is why
                // the code splits by version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imgLock.setImageDrawable(activity.getResources().getDrawable(R.drawable.locked_offer_icon, getContext().getTheme()));
                } else {
                    imgLock.setImageDrawable(activity.getResources().getDrawable(R.drawable.locked_offer_icon));
                }
            } else {
                AppUtils.loadArgbImage(imgLock, resetInfo.getImage());
            }
        } else {
            if (alreadyLoggedInInfo != null) {
                message.setText(alreadyLoggedInInfo.getMessage());
                title.setText(alreadyLoggedInInfo.getTitle());
                rstPass.setText(alreadyLoggedInInfo.getYesButtonTitle());
                changeMind.setVisibility(View.VISIBLE);
                changeMind.setText(alreadyLoggedInInfo.getNoButtonTitle());
                emailField.setVisibility(View.GONE);

                if (TextUtils.isEmpty(alreadyLoggedInInfo.getImage())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgLock.setImageDrawable(activity.getResources().getDrawable(R.drawable.locked_offer_icon, getContext().getTheme()));
                    } else {
                        imgLock.setImageDrawable(activity.getResources().getDrawable(R.drawable.locked_offer_icon));
                    }
                } else {
                    AppUtils.loadArgbImage(imgLock, alreadyLoggedInInfo.getImage());
                }

            } else {
                // With neither info object there is nothing to show, so the dialog dismisses
                // itself.
                this.dismiss();
            }
        }

    }

    private void submitReset() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            new MessageDialog(activity, activity.getResources().getString(com.zalmefen.hcvmentertainer.R.string.connection_down)).show();
        } else {
            if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                new MessageDialog(activity, activity.getResources().getString(R.string.please_enter_email)).show();
            } else if (!this.isValidEmail(emailField.getText().toString().trim())) {
                new MessageDialog(activity, activity.getResources().getString(R.string.enter_valid_email)).show();
            } else {

                ApiRequests.sendEmailUpdate(activity, emailField.getText().toString().trim(), new ApiCallback() {
                    @Override
                    public void requestCompleted(String strResponse) {
                        // The response can arrive after the activity has started finishing, and UI
                        // work is skipped in that case.
                        if (activity != null && !activity.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }

                            try {
                                JSONObject json = new JSONObject(strResponse);
                                String message;
                                // A success reply shows data.message and a failure reply shows the
                                // top-level message. For example, {"success":false,"message":"x"}
                                // shows x. A missing key or an unparseable body throws and falls
                                // through to the generic reminder below.
                                if (json.getBoolean("success")) {
                                    message = json.getJSONObject("data").getString("message");
                                } else {
                                    message = json.getString("message");

                                }
                                ConfirmationDialog dialog = new ConfirmationDialog(activity, message);
                                // The reset dialog closes only after the result dialog is
                                // dismissed, so the result appears on top of it first.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        ResetPasswordDialog.this.dismiss();
                                    }

                                });
                                dialog.show();
                            } catch (Exception e) {
                                // This fallback dialog has no dismiss listener, so the reset
                                // dialog stays open behind it.
                                new ConfirmationDialog(activity, activity.getResources().getString(R.string.password_reminder)).show();
                            }
                        }
                        super.requestCompleted(strResponse);
                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        // A transport error only hides the loading dialog. No message is shown and
                        // the reset dialog stays open.
                        if (activity != null && !activity.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                    }

                    @Override
                    public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                        if (activity != null && !activity.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            try {
                                // A response marked successful shows nothing here.
                                if (!responce.getSuccess()) {
                                    new MessageDialog(activity, responce.getMessage()).showMessage();
                                }
                            } catch (Exception e) {

                                if (activity != null) {
                                    // If reading the error response throws, the message shown
                                    // depends on whether the network is reachable at that moment.
                                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                                        new MessageDialog(activity, activity.getResources().getString(R.string.internet_connection_issue)).show();
                                    } else {
                                        new MessageDialog(activity, activity.getResources().getString(R.string.process_failed)).show();
                                    }
                                }
                            }
                        }
                    }


                    @Override
                    public void requestStarted() {
                        if (activity != null && !activity.isFinishing()) {
                            // Hides the keyboard before the loading dialog appears.
                            AppHelper.hideKeyboardFromContext(activity);
                            if (progressDialog == null) {
                                progressDialog = new LoadingDialog(activity);
                            }
                            progressDialog.show();
                        }
                    }

                });
            }
        }
    }

    /**
     * Returns false for null, for text that does not match the platform email pattern, or if
     * matching throws.
     */
    private boolean isValidEmail(CharSequence email) {
        boolean val = false;
        try {
            if (email != null) {
                val = Patterns.EMAIL_ADDRESS.matcher(email).matches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public void onClick(View v) {

        // Dispatches on view id, and any other id does nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                // Close uses cancel while the other buttons use dismiss, so only this path
                // triggers a cancel listener.
                this.cancel();
                break;
            case R.id.btn_reset_pass:
                // Reset mode wins: when resetInfo is set the button submits the email, otherwise
                // it confirms through the listener.
                if (resetInfo != null) {
                    submitReset();
                } else {
                    if (alreadyLoggedInInfo != null && listener != null) {
                        listener.onResetConfirmed();
                        // The listener is called before dismiss, and the dialog is dismissed
                        // whether or not a listener exists.
                        this.dismiss();
                    } else {
                        this.dismiss();
                    }
                }

                break;
            case R.id.tv_change_mind:
                // Change mind closes the dialog without calling the listener.
                this.dismiss();
                break;
        }
    }

    public interface ResetConfirmListener {
        void onResetConfirmed();
    }
}
