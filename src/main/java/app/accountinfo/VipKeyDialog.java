/*
 * Collects a VIP key in a dialog and validates it through ApiRequests.validateVipKey, with a
 * loading dialog shown while the request runs. OK checks connectivity and a non-blank key before
 * submitting. A key passed to the constructor is filled in and submitted automatically after 1500
 * ms unless the user taps first. A successful answer either asks the user to accept a cheers
 * offer, which resubmits with the cheers flag set, or saves the login data and closes this dialog.
 */
package app.accountinfo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelVipKeyApiResult;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.ProfileFetchThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;

import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import app.dialog.CheersAcceptDialog;
import app.dialog.ConfirmationDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VipKeyDialog extends Dialog implements View.OnClickListener {

	private TextView	cancelButton;
	private TextView	okButton;
	private TextView	errorText;
	private EditText	keyInput;
	private Context		context;
	private LoadingDialog progressDialog;
	private String enteredKey;
	private CheersAcceptDialog resultDialog;
	/**
	 * Holds only the delayed auto-submit posted by the constructor, so clearing all its callbacks
	 * cancels that submit.
	 */
	private final Handler autoSubmitHandler = new Handler();
	/**
	 * Accepting the cheers dialog resubmits the key with isCheers true, which moves the
	 * locked-product case below forward.
	 */
	private CheersAcceptDialog.CheersAcceptListener dismissListener = new CheersAcceptDialog.CheersAcceptListener() {
		@Override
		public void onAccept() {
			submitKey(true);
		}
	};

	@Override
	public void onClick(View view) {
		// Any tap, including the auto-submit's own simulated OK click, clears the pending
		// auto-submit so the key is not sent twice.
		autoSubmitHandler.removeCallbacksAndMessages(null);
		if (view == cancelButton) {
			this.cancel();
		} else if (view == okButton) {
			errorText.setText("");
			if (NetworkUtils.isNetworkAvailable(getContext())) {
				if (keyInput.getText().toString().trim().equals("")) {
					new MessageDialog(getContext(), getContext().getResources().getString(R.string.vip_key_required)).show();
				} else {
					submitKey(false);
				}
			} else {
				new MessageDialog(getContext(), getContext().getResources().getString(R.string.connection_down)).show();
			}
		}
	}

	public VipKeyDialog(Context context, String vipKey) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.dialog_vip_key);
		this.context = context;
		cancelButton = (TextView) findViewById(R.id.tv_header_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (TextView) findViewById(R.id.textview_popup_ok);
		okButton.setOnClickListener(this);
		errorText = (TextView) findViewById(R.id.textview_message_error);
		keyInput = (EditText) findViewById(R.id.edittext_vip_key);
		// A null or blank key leaves the field empty and posts no auto-submit.
		if(vipKey != null && !vipKey.trim().equals("")) {
			keyInput.setText(vipKey);
			autoSubmitHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Skips the simulated click if the dialog is no longer showing when the delay
					// ends.
					if (isShowing()) {
						onClick(okButton);
					}
				}
			}, 1500);
		}

	}

	private void showResultDialog(String cheersCode) {
		// Dismisses a cheers dialog that is still visible before replacing it, so this dialog
		// keeps at most one on screen.
		if (resultDialog != null && resultDialog.isShowing() == true) {
			resultDialog.dismiss();
			resultDialog = new CheersAcceptDialog(context, cheersCode, dismissListener);
			resultDialog.show();
		} else {
			resultDialog = new CheersAcceptDialog(context, cheersCode, dismissListener);
			resultDialog.show();
		}
	}

	private void submitKey(final boolean isCheers) {
		try {
			// Read again on each call, so a cheers resubmission sends whatever text is in the
			// field at that moment.
			enteredKey = keyInput.getText().toString().trim();
			ApiRequests.validateVipKey(context, isCheers, enteredKey, new ApiCallback() {
				@Override
				public void requestCompleted(Object object) {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (object != null) {
						try {
							ModelVipKeyApiResult vipKeyApiResult = (ModelVipKeyApiResult) object;
							// Success needs the string "true" and a user id; success "true" with a
							// null user id falls to the error branch.
							if (vipKeyApiResult.getSuccess().equals("true") && vipKeyApiResult.getData().getUser_id() != null) {
								// A cheers key for a still locked product needs to be accepted first
								if (vipKeyApiResult.getData().getIs_cheers() == 1 && vipKeyApiResult.getData().getIs_product_unlocked() == 0) {
									showResultDialog(vipKeyApiResult.getData().getLocation_id());
								} else {
									SessionPrefs.saveLoginInfo(vipKeyApiResult.getData(), context);
									ProfileFetchThread profileFetchThread = new ProfileFetchThread(AppClass.getAppContext(), null);
									profileFetchThread.start();
									Intent intent = new Intent("com.zalmefen.hcvmentertainer.outlets");
									context.sendBroadcast(intent);


									if (vipKeyApiResult.getData().getMessage() != null) {
										new ConfirmationDialog(context, vipKeyApiResult.getData().getMessage(), context.getResources().getString(R.string.congratulation), new ConfirmationDialog.OnConfirmListener() {
											@Override
											public void onConfirm() {
												ProfileFetchThread profileFetchThread = new ProfileFetchThread(AppClass.getAppContext(), null);
												profileFetchThread.start();
												try {
													VipKeyDialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "%s://%s", context.getResources().getString(R.string
															.app_scheme), context.getResources().getString(R.string.alloffers_deeplink)))));
													AppUtils.sendRefreshBroadcast(AppClass.getAppContext());
												} catch (ActivityNotFoundException e) {
													e.printStackTrace();
												}
											}
										}).show();
									}
									// This dialog closes whether or not a confirmation was shown;
									// the confirmation is a separate dialog on the outer context.
									dismiss();
									AppFlyerAnalyticHandler.trackEvent(context, "vipKey_success", new String[]{"vipKey"}, new String[]{enteredKey});
								}
							} else {
								// A "false" answer shows its message in a popup and also in the
								// inline error text when that message is non-null.
								if (vipKeyApiResult.getSuccess().equals("false")) {
									new MessageDialog(context, vipKeyApiResult.getMessage()).show();
								}
								JSONObject attributes = new JSONObject();
								attributes.put("vip_key", enteredKey);
								if (vipKeyApiResult.getMessage() != null) {
									showError(vipKeyApiResult.getMessage());
								}
							}

						} catch (Exception e) {
							// A result of another type, or one with null fields, ends here after
							// the loading dialog has already been dismissed.
							e.printStackTrace();
						}
					}

					super.requestCompleted(object);
				}

				@Override
				public void requestEndedWithError(VolleyError error) {
					// Network-level failures only close the loading dialog; no message is shown.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

				}

				@Override
				public void requestEndedWithErrorResponce(ModelErrorResponce modelErrorResponse) {
					if (context != null) {
						// The server message is shown only when a response exists and reports
						// success false; a null response, or one with success true, gets the
						// generic error text.
						if (!(modelErrorResponse != null && !modelErrorResponse.getSuccess())) {
							showError(context.getResources().getString(R.string.opps_wrong));
						} else {
							showError(modelErrorResponse.getMessage());
						}
						JSONObject attributes = new JSONObject();
						try {
							attributes.put("vip_key", enteredKey);
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				}

				@Override
				public void requestStarted() {
					// Created once and reused for later submissions, such as the cheers
					// resubmission.
					if (progressDialog == null) {
						progressDialog = new LoadingDialog(context);
					}
					progressDialog.show();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showError(String errorMessage) {
		errorText.setText(errorMessage);
	}
}
