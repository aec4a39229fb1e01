package app.accountinfo;

import android.app.Activity;

import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.ApiUrls;
import app.dialog.WebPopupDialog;

/**
 * The member's information page: the privacy policy (ApiUrls.getPrivacyPolicyUrl) in the web page
 * dialog, under its title.
 */
public class InfoDialog extends WebPopupDialog {

    public InfoDialog(Activity activity) {
        super(activity);
        setHeaderText(activity.getResources().getString(R.string.privacy_policy));
        loadPage(ApiUrls.getPrivacyPolicyUrl());
    }
}
