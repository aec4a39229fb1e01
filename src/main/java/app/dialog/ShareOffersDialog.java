/*
 * Shows a dialog for sending one merchant's selected offers to an email address. The constructor
 * parses the category color, then binds and tints the views. It sums the per-offer counts in the
 * share map into a total for the description, and writes a note about shares made and remaining
 * from the merchant's customer record. Tapping send validates the address and opens a confirmation
 * dialog. Only when that dialog is confirmed does the listener get the trimmed email and the same
 * share map, after which this dialog closes. Close, send and cancel taps each log an analytics
 * event with the merchant id when a merchant is set.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.hcvmentertainer.R;

import java.util.HashMap;
import java.util.Set;

import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;

public class ShareOffersDialog extends Dialog implements View.OnClickListener {

	public interface ShareListener {
		void onShare(String email, HashMap<Long, Integer> shareMap);
	}

	private Context context;
	private ShareListener listener;
	private ModelMerchant merchant;
	private EditText emailField;
	private TextView descriptionView;
	private TextView remainingNoteView;
	private Button cancelButton;
	private Button sendButton;
	private ImageView closeButton;
	/**
	 * Maps offer id to how many of that offer are selected. The values are summed for display, and
	 * the map itself is handed to the listener unchanged.
	 */
	private HashMap<Long, Integer> shareMap;
	private String colorKey;
	private int colorValue = 0;

	/**
	 * Filled by showShareText during binding, and read again by the confirmation prompt in
	 * confirmShare.
	 */
	private int shareCount = 0;

	public ShareOffersDialog(Context context, ModelMerchant merchant, String colorKey, HashMap<Long, Integer> shareMap,
			ShareListener listener) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.dialog_share_offers);

		this.merchant = merchant;
		this.context = context;
		this.listener = listener;
		this.shareMap = shareMap;
		this.colorKey = colorKey;

		// Must run before bindViews, because the tint helpers read colorValue while the views are
		// being bound.
		loadColor();

		bindViews();
		// Runs after bindViews so remainingNoteView has already been looked up.
		showRemainingNote();

		if (merchant != null) {
			AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_card_open",
					"{\"merchant_id\":" + "\"" + merchant.getId() + "\"}", true);
		}

	}

	private void applyTextColor(TextView view) {
		try {
			// A value of zero leaves the layout's own color in place; any exception while applying
			// the color is logged and ignored.
			if (colorValue != 0) {
				view.setTextColor(colorValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyDrawableTint(Drawable drawable) {
		try {
			if (colorValue != 0) {
				drawable.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
			}
		} catch (OutOfMemoryError o) {
			o.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}
		// A null target returns false, and any exception from matching is logged and counted as
		// invalid.
		try {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void loadColor() {
		colorValue = AppHelper.parseCategoryColor(colorKey);

	}

	private void showShareText() {
		try {
			Set<Long> keySet = shareMap.keySet();
			for (Long offerId : keySet) {
				// Example: a map of {10→2, 11→1} gives shareCount 3, which selects the plural
				// string below.
				shareCount += shareMap.get(offerId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (merchant.getName() != null) {
				// A count of 0 or 1 uses the singular text, and a missing merchant name fills its
				// slot with an empty string.
				if (shareCount > 1) {
					descriptionView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offers), "" + shareCount, merchant.getName()));
				} else {
					descriptionView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offer), "" + shareCount, merchant.getName()));
				}
			} else {
				if (shareCount > 1) {
					descriptionView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offers), "" + shareCount, ""));
				} else {
					descriptionView.setText(String.format(context.getResources().getString(R.string.you_want_to_share_offer), "" + shareCount, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void bindViews() {
		closeButton = (ImageView) findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);

		ImageView giftIcon = (ImageView) findViewById(R.id.iv_gift_icon);
		applyDrawableTint(giftIcon.getDrawable());

		sendButton = (Button) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);
		applyDrawableTint(sendButton.getBackground());

		TextView description = (TextView) findViewById(R.id.tv_title);
		applyTextColor(description);

		descriptionView = (TextView) findViewById(R.id.tv_offers_sel_desc);
		applyTextColor(descriptionView);

		emailField = (EditText) findViewById(R.id.et_share_email);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		remainingNoteView = (TextView) findViewById(R.id.tv_remainig_note);

		applyDrawableTint(cancelButton.getBackground());

		// Called last so that descriptionView is bound before its text is set.
		showShareText();
	}

	private void showRemainingNote() {
		try {
			// Example: a limit of 5 with 2 shares made gives remaining 3 and total_shares 2, which
			// picks the multi text with arguments 2 and 3.
			int remaining = merchant.getCustomer().getMax_number_allowed_shares() - merchant.getCustomer().getTotal_shares();
			int total_shares = merchant.getCustomer().getTotal_shares();
			// Each branch picks a string by shares already made and shares left, then collapses
			// double spaces in the result to one.
			if ((total_shares == 1) && (remaining > 1)) {
				remainingNoteView.setText(String.format(context.getResources().getString(R.string.you_haved_pinged_single), merchant.getCustomer().getTotal_shares() + "", remaining + "").replace("  ",
						" "));
			} else if ((total_shares > 1) && (remaining > 1)) {
				remainingNoteView.setText(String.format(context.getResources().getString(R.string.you_haved_pinged_multi), merchant.getCustomer().getTotal_shares() + "", remaining + "").replace("  ", " "));
			} else if ((total_shares > 1) && (remaining <= 1)) {
				remainingNoteView.setText(String.format(context.getResources().getString(R.string.you_haved_pinged_multi_remaing), merchant.getCustomer().getTotal_shares() + "", remaining + "").replace("  ",
						" "));
			} else {
				// Every other case falls here, such as no shares yet or one share with one or none
				// left; this text shows only the limit.
				remainingNoteView.setText(String.format(context.getResources().getString(R.string.frist_time_ping), merchant.getCustomer().getMax_number_allowed_shares() + "").replace("  ", " "));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void confirmShare() {
		// The email is read again inside onConfirm rather than captured here, so the address sent
		// is whatever the field holds at the moment of confirmation.
		ConfirmShareDialog shareDialog = new ConfirmShareDialog(context, String.format(context.getResources().getString(R.string.are_you_sure_you_want_to_share), "" + shareCount),
				emailField.getText().toString().trim(), new ConfirmShareDialog.Listener() {
					@Override
					public void onConfirm() {
						if (listener != null) {
							listener.onShare(emailField.getText().toString().trim(), shareMap);
						}
						// Closes this dialog only after the listener has the data. Declining the
						// confirmation leaves this dialog open for editing.
						cancel();
					}

					@Override
					public void onCancel() {

					}
				});
		shareDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {

			cancel();

			if (merchant != null) {
				AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_close",
						"{\"merchant_id\":" + "\"" + merchant.getId() + "\"}", false);
			}

		} else if (v == sendButton) {
			// Checks run in this order: empty, equal to the stored session email (an exact,
			// case-sensitive match), then the address pattern. The first failing check shows a
			// message and no share happens.
			if (emailField.getText().toString().trim().equals("")) {
				MessageDialog messageDialog = new MessageDialog(context, context.getResources().getString(R.string.please_enter_email));
				messageDialog.show();
			} else if (emailField.getText().toString().trim().equals(SessionPrefs.getEmail(context))) {
				MessageDialog messageDialog = new MessageDialog(context, context.getResources().getString(R.string.cant_share_with_you));
				messageDialog.show();
			} else if (!isValidEmail(emailField.getText())) {
				MessageDialog messageDialog = new MessageDialog(context, context.getResources().getString(R.string.enter_valid_email));
				messageDialog.show();
			} else {
				confirmShare();
			}
			// This event is logged on every send tap with a merchant, including taps that fail validation.
			if (merchant != null) {
				AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_ping",
						"{\"merchant_id\":" + "\"" + merchant.getId() + "\"}", false);
			}
		} else if (v == cancelButton) {

			if (merchant != null) {
				AnalyticsEventJsonHandler.logEvent(context, "Ping Card", "click_cancel",
						"{\"merchant_id\":" + "\"" + merchant.getId() + "\"}", false);
			}
			cancel();
		}
	}
}
