/*
 * Runs one profile-picture change from start to finish. onCreate builds the picker and opens it,
 * onActivityResult forwards every result to it, and the picker's onImageReady callback uploads the
 * bytes as Base64 text. After a text reply, the new address is saved or an error is shown, and
 * then the fragment removes itself.
 */
package app.accountinfo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.hcvmentertainer.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import analytics.ApiCallback;
import analytics.ApiClient;
import analytics.ApiRequests;
import app.data.lookup.ApiUrls;
import app.data.lookup.ProfileImagePicker;
import app.data.lookup.SessionPrefs;
import app.dialog.MessageDialog;

/**
 * The member's profile picture, without a view of its own: ProfileImagePicker offers the gallery
 * or the camera (which writes through the FileProvider), gets the results that reach this
 * fragment, and the picture it makes is sent to /user/profile, whose reply gives the picture's
 * address, stored as the member's profile image (SessionPrefs.setBvProfileImage).
 */
public class ProfileImageFragment extends Fragment implements ProfileImagePicker.ImageCallback {

    private ProfileImagePicker picker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = new ProfileImagePicker(this);
        picker.setListener(this);
        // On recreation the saved state is not null, so the chooser is not opened a second time. A
        // pending result still arrives through onActivityResult.
        if (savedInstanceState == null) {
            picker.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded unfiltered; matching the requestCode is left to the picker.
        picker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onImageReady(byte[] imageBytes, Bitmap imageBitmap) {
        // With no bytes, or with the fragment already detached, the flow ends without sending a
        // request.
        if (imageBytes == null || getActivity() == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        ApiRequests.addLanguageParams(getActivity(), params);
        // The picture travels as one Base64 value in the form body. NO_WRAP keeps line breaks out
        // of it.
        params.put("profile_image", Base64.encodeToString(imageBytes, Base64.NO_WRAP));
        ApiClient.postText(getActivity(), Request.Method.POST, ApiUrls.getUserProfileUrl(), params, true, new ApiCallback() {
            @Override
            public void requestCompleted(String response) {
                // The reply may arrive after the fragment has been detached. In that case nothing
                // is stored, shown or removed.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(response);
                    // Expects {"data":{"profile_image":...}}. A missing key or a body that is not
                    // JSON throws, which leads to the generic error message below.
                    SessionPrefs.setBvProfileImage(getActivity(), reply.getJSONObject("data").getString("profile_image"));
                    new MessageDialog(getActivity(), getString(R.string.profile_image_saved)).show();
                } catch (Exception e) {
                    new MessageDialog(getActivity(), getString(R.string.opps_wrong)).show();
                }
                // The fragment removes itself whether or not saving worked.
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                getParentFragmentManager().beginTransaction().remove(ProfileImageFragment.this).commitAllowingStateLoss();
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if (getActivity() != null) {
                    new MessageDialog(getActivity(), error != null && error.getMessage() != null
                            ? error.getMessage() : getString(R.string.opps_wrong)).show();
                }
            }
        });
    }
}
