/*
 * Checks the account information dialog and the profile picture flow that open from the home
 * screen's More menu, against a backend server started once for the class. Each test takes a fresh
 * app from AppHost.start and records the server's request count in earlier, so requestsTo reads
 * only that test's requests. openMyInformation signs the member in, taps the menu item, and waits
 * until the profile request is recorded and the country button has text. Edits go through picker
 * dialogs, each taken as the latest dialog of the expected class, and the saved values are read
 * back from the server's member record and from the session prefs.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.Base64;
import java.util.List;

import app.accountinfo.AccountInformationDialog;
import app.data.lookup.SessionPrefs;
import app.dialog.CountryDialog;
import app.dialog.DatePickerDialog2;
import app.dialog.JsonCountryDialog;
import app.dialog.MessageDialog;
import backend.BackendServer;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The account information and the profile picture, from the home screen's links. */
@RunWith(AppTestRunner.class)
public class AccountInformationTest {

    private Context app;
    /**
     * The server's request count at test start; requestsTo(earlier, ...) skips requests left by
     * earlier tests on the shared server.
     */
    private int earlier;

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
        earlier = HomeActions.requestCount();
    }

    /** The dialog, once the member's profile and the countries are in. */
    private Dialog openMyInformation(String member) {
        HomeActions.signIn(app, member);
        // A second mark taken after sign-in, so the wait below needs a profile request made after
        // the dialog opens, not one made during sign-in.
        int before = HomeActions.requestCount();
        HomeActions.tapMenu(HomeActions.open(null), R.id.menu_my_info);
        // Found by type among every shown dialog; findFirst().get() throws if the menu opened no
        // AccountInformationDialog.
        Dialog info = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AccountInformationDialog).findFirst().get();
        AppHost.waitFor("the profile", () -> !HomeActions.requestsTo(before, "/get_users/" + member).isEmpty()
                && !HomeActions.text(info, R.id.btn_country).isEmpty());
        HomeActions.settle(300);
        return info;
    }

    /** Taps the row with the text in the picker's list, then Done. */
    private static void pick(Dialog picker, int listId, String row) {
        ListView list = picker.findViewById(listId);
        // Each row view is built from the adapter without a recycled view so its texts can be
        // matched; the first matching row is clicked with position and id both i, then Done
        // confirms the choice.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (HomeActions.texts(view).contains(row)) {
                list.performItemClick(view, i, i);
                picker.findViewById(R.id.btn_done).performClick();
                return;
            }
        }
        // Reaching the end means no row matched, so the test fails here instead of carrying on
        // with the old value.
        throw new AssertionError("no row " + row);
    }

    private static Dialog latest(Class<?> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message names the expected class and the dialog actually on top, for when a tap
        // opened a different dialog or none.
        assertTrue(type.getSimpleName() + " expected, was " + dialog, type.isInstance(dialog));
        return dialog;
    }

    @Test
    public void theStoredProfileShowsAndTheEditsAreSaved() {
        Dialog info = openMyInformation("1002");
        List<String> shown = HomeActions.texts(info);
        assertTrue(shown.toString(), shown.containsAll(List.of("Omar", "Saleh", "omar.saleh@example.com", "+971500000002", "USD",
                "Saudi Arabia", "30 Jun 2099")));
        // The update button starts disabled while nothing has been changed.
        assertFalse(info.findViewById(R.id.btn_update_my_info).isEnabled());

        info.findViewById(R.id.tv_dob).performClick();
        DatePickerDialog2 dates = (DatePickerDialog2) latest(DatePickerDialog2.class);
        ((DatePicker) dates.findViewById(R.id.date_picker_ent)).updateDate(1992, 4, 20);
        // Yes applies the picked date; DatePicker months count from zero, so updateDate(1992, 4,
        // 20) shows as 20/05/1992.
        dates.findViewById(R.id.textview_popup_yes).performClick();
        info.findViewById(R.id.tv_nationality).performClick();
        pick(latest(CountryDialog.class), R.id.listview_countries, "Egypt");
        info.findViewById(R.id.rlCountry).performClick();
        pick(latest(CountryDialog.class), R.id.listview_countries, "United Arab Emirates");
        info.findViewById(R.id.rlCurrency).performClick();
        pick(latest(JsonCountryDialog.class), R.id.listview_countries, "UAE Dirham");
        // The dialog shows names, while the server stores codes: Egypt is saved as EG, United Arab
        // Emirates as AE, and the UAE Dirham row shows and saves AED.
        assertEquals(List.of("20/05/1992", "Egypt", "United Arab Emirates", "AED"), List.of(HomeActions.text(info, R.id.tv_dob),
                HomeActions.text(info, R.id.tv_nationality), HomeActions.text(info, R.id.btn_country), HomeActions.text(info, R.id.btn_curecny)));

        info.findViewById(R.id.btn_update_my_info).performClick();
        // The dialog closes once the update is accepted, so waiting for it to close waits out the
        // round trip.
        AppHost.waitFor("the update", () -> !info.isShowing());
        BackendServer.Recorded update = HomeActions.requestsTo(earlier, "/users/1002").get(0);
        // user_profile carries the member id, and push_notifications is sent even though this test
        // never touched it.
        assertEquals("1002", update.params().get("user_profile"));
        assertEquals("1", update.params().get("push_notifications"));
        assertEquals("20/05/1992", Data.str(AppHost.member("1002"), "date_of_birth"));
        assertEquals("EG", Data.str(AppHost.member("1002"), "nationality"));
        assertEquals("AE", Data.str(AppHost.member("1002"), "country_of_residence"));
        assertEquals("AED", Data.str(AppHost.member("1002"), "currency"));
        // The chosen currency is also kept locally in the session prefs.
        assertEquals("AED", SessionPrefs.getUserCurrency(app));
    }

    @Test
    public void storedEmailChoicesShowWithoutEnablingTheUpdateAndAChangedOneIsSaved() {
        Dialog info = openMyInformation("1003");
        // Member 1003's stored email choices load as ticked, yet loading them does not enable the
        // update button.
        assertTrue(((CheckBox) info.findViewById(R.id.checkbox_send_email)).isChecked());
        assertTrue(((CheckBox) info.findViewById(R.id.checkbox_send_email_for_3rd_parties)).isChecked());
        assertFalse(info.findViewById(R.id.btn_update_my_info).isEnabled());

        // Unticking the third-party box is the only change, and the server stores it as
        // third_do_not_email 0.
        info.findViewById(R.id.checkbox_send_email_for_3rd_parties).performClick();
        info.findViewById(R.id.btn_update_my_info).performClick();
        AppHost.waitFor("the update", () -> !info.isShowing());
        assertEquals("0", Data.str(AppHost.member("1003"), "third_do_not_email"));
    }

    @Test
    public void aValueTheServerRefusesShowsItsMessageAndNothingIsSaved() {
        Dialog info = openMyInformation("1001");
        // a date of birth and a nationality once stored are not changed here
        assertFalse(info.findViewById(R.id.tv_dob).isClickable());
        assertFalse(info.findViewById(R.id.tv_nationality).isClickable());

        ((EditText) info.findViewById(R.id.edittexxt_mobile_no)).setText("12");
        // The push toggle is changed together with a two-digit number, so the test can check that
        // neither reaches the stored record.
        info.findViewById(R.id.checkbox_send_push_notifications).performClick();
        info.findViewById(R.id.btn_update_my_info).performClick();
        // The refusal comes as a MessageDialog on top, with the server's text in tv_message.
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Please enter a valid mobile number.", HomeActions.text(ShadowDialog.getLatestDialog(), R.id.tv_message));
        // The information dialog stays open, and the member's stored phone and push setting keep
        // their old values.
        assertTrue(info.isShowing());
        assertEquals("+971500000001", Data.str(AppHost.member("1001"), "mobile_phone"));
        assertEquals("1", Data.str(AppHost.member("1001"), "push_notifications"));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheProfilePicture() throws Exception {
        HomeActions.signIn(app, "1001");
        HomeFragmentActivity home = HomeActions.open(null);
        HomeActions.tapMenu(home, R.id.menu_profile_image);
        // The menu item opens a choice of image source; btn_image_capture takes the camera path.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.btn_image_capture).performClick();

        // the camera is asked to write through the app's FileProvider, and does
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        // The capture intent must name the FileProvider content URI under profile_image and grant
        // write permission on it, so that the camera can write the file.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.zalmefen.hcvmentertainer.fileprovider/profile_image/profile_image.jpg", output.toString());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The test plays the camera's part: it writes a 360 by 240 blue JPEG to that URI through
        // the content resolver, then delivers RESULT_OK with no data, since the photo is already
        // in the file.
        Bitmap photo = Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        // The stored profile image address stays empty until the upload's answer has been stored.
        AppHost.waitFor("the upload", () -> !SessionPrefs.getProfileImage(app).isEmpty());
        BackendServer.Recorded upload = HomeActions.requestsTo(earlier, "/user/profile").get(0);
        // The photo is sent Base64-encoded under profile_image; bytes 1 to 3 of a PNG signature
        // read "PNG", so the JPEG written above was re-encoded before sending.
        byte[] png = Base64.getDecoder().decode(upload.params().get("profile_image"));
        assertEquals("PNG", new String(png, 1, 3));
        String address = SessionPrefs.getProfileImage(app);
        // The server returns an address under its base URL, which is kept both in the prefs and on
        // the member record; startsWith allows for anything after the path.
        assertTrue(address, address.startsWith(AppHost.server().baseUrl() + "/profile_images/1001.svg"));
        assertEquals(address, Data.str(AppHost.member("1001"), "profile_image"));
        HomeActions.settle(300);
        // After a settle, the latest dialog confirms with the profile_image_saved string.
        assertEquals(app.getString(R.string.profile_image_saved), HomeActions.text(ShadowDialog.getLatestDialog(), R.id.tv_message));
    }
}
