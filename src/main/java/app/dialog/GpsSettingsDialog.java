/*
 * Asks the user to turn on location. One button cancels, one cancels and opens the system location
 * settings, and one stores a "don't show" flag before cancelling.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.hcvmentertainer.R;

public class GpsSettingsDialog extends Dialog implements View.OnClickListener {
	private TextView cancelButton, settingsButton, notShowButton;

	public GpsSettingsDialog(Context context) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_gps_setting);
		cancelButton = (TextView) findViewById(R.id.textview_popup_cancel);
		cancelButton.setOnClickListener(this);
		settingsButton = (TextView) findViewById(R.id.textview_popup_setting);
		settingsButton.setOnClickListener(this);
		notShowButton = (TextView) findViewById(R.id.tv_popup_not_show);
		notShowButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Buttons are matched by view reference against the fields bound in the constructor.
		if (view == cancelButton) {
			cancel();
		} else if (view == settingsButton) {
			try {
				// The dialog is cancelled before the settings screen is launched; if no activity
				// handles the settings intent, the exception is printed and nothing else happens.
				cancel();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (view == notShowButton) {
			// Stores the flag as the string "1" through SettingsPrefs.
			SettingsPrefs.setGpsSettingFlag("1");
			cancel();
		}
	}
}
