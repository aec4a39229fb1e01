/*
 * Launches the landing activity against a local backend server and waits until the synced config
 * lists "vip_key,getaways" as demographics locations. It then opens the form through
 * AppUtils.showPromptDialog for "vip_key". Fields are filled by clicking them and acting on the
 * latest dialog ShadowDialog reports: the date picker, the gender chooser or the country list. The
 * tests then press the process button and check the resulting MessageDialog, the saved flag set by
 * onSuccess, the member record on the server and the session preferences.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import app.adapters.CountryFlagAdapter;
import app.data.lookup.ActionCallback;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The demographics form: shown where the config asks for it, refused while a field is empty, submitted. */
@RunWith(AppTestRunner.class)
public class DemographicsDialogTest {
    private Context app;
    private ActivityLanding landing;
    /**
     * Set by the callback's onSuccess. JUnit makes a new test-class instance per test, so each
     * test starts with false.
     */
    private final AtomicBoolean saved = new AtomicBoolean();

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    /** The app starts; the config it syncs names the VIP key among the places of the form. */
    private DemographicsDialog openForm() {
        landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        AppHost.waitFor("the config", () -> "vip_key,getaways".equals(AppPrefs.getString(app, "demographics_screen_locations")));
        // Clears earlier dialogs so getLatestDialog then returns the form and not something shown
        // during startup.
        ShadowDialog.reset();
        // The test expects showPromptDialog to report true for this location, meaning the form was
        // shown.
        assertTrue(AppUtils.showPromptDialog(landing, "vip_key", new ActionCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onClose() {
            }
        }));
        return (DemographicsDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anEmptyFieldIsRefused() {
        DemographicsDialog form = openForm();
        // Counts calls to member 1002's endpoint before the press, so the later comparison shows
        // nothing was sent.
        int before = AppHost.requestsTo("/users/1002").size();
        form.findViewById(R.id.tv_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_female).performClick();

        // Only gender is filled; date of birth and nationality are still empty here.
        form.findViewById(R.id.btn_process).performClick();

        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message instanceof MessageDialog);
        assertEquals(app.getString(R.string.please_fill_required_fields), text(message, R.id.tv_message));
        assertTrue(form.isShowing());
        // Runs anything the press posted to the main looper, so a queued request would be recorded
        // before the count is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, AppHost.requestsTo("/users/1002").size());
    }

    @Test
    public void theFormSubmitsTheMembersDetails() {
        // member 1002 has not given these details yet
        AppHost.signIn(app, "1002", "3", "sess-1002-live");
        DemographicsDialog form = openForm();

        form.findViewById(R.id.tv_dob).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_ent)).updateDate(1990, 4, 20);
        assertEquals("20/05/1990", text(form, R.id.tv_dob));

        // the countries arrive from the bundled list, 5 s later
        AppHost.waitFor("the countries", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            form.findViewById(R.id.tv_nationality).performClick();
            return ShadowDialog.getLatestDialog() instanceof CountrySearchDialog;
        });
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.listview_countries);
        CountryFlagAdapter adapter = (CountryFlagAdapter) countries.getAdapter();
        // Linear search for the JO entry; an absent code runs past the end and throws
        // IndexOutOfBoundsException.
        int jordan = 0;
        while (!adapter.getCountries().get(jordan).getShortname().equals("JO")) {
            jordan++;
        }
        // A null view and id 0 are enough: performItemClick still passes the position to the
        // list's item click listener.
        countries.performItemClick(null, jordan, 0);
        assertEquals("Jordan", text(form, R.id.tv_nationality));

        form.findViewById(R.id.tv_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_male).performClick();
        assertEquals("Male", text(form, R.id.tv_gender));

        form.findViewById(R.id.btn_process).performClick();
        AppHost.waitFor("the saved details", saved::get);

        assertFalse(form.isShowing());
        JsonObject member = AppHost.member("1002");
        // The server keeps the date as shown in the form, the country as its short code and the
        // gender in lower case.
        assertEquals("20/05/1990", member.get("date_of_birth").getAsString());
        assertEquals("JO", member.get("nationality").getAsString());
        assertEquals("male", member.get("gender").getAsString());
        assertEquals("1", SessionPrefs.getDemographicsUpdated(app));
        assertEquals("20/05/1990", SessionPrefs.getDateOfBirth(app));
    }

    /** The country with the code, tapped in the country list the field opens. */
    private static void pickCountry(DemographicsDialog form, int field, String code) {
        form.findViewById(field).performClick();
        ListView countries = ShadowDialog.getLatestDialog().findViewById(R.id.listview_countries);
        CountryFlagAdapter adapter = (CountryFlagAdapter) countries.getAdapter();
        int at = 0;
        while (!adapter.getCountries().get(at).getShortname().equals(code)) {
            at++;
        }
        countries.performItemClick(null, at, 0);
    }

    @Test
    public void theCountryOfResidenceLeavesTheNationalityAsPicked() {
        AppHost.signInOnOwnSession(app, "1004");
        DemographicsDialog form = openForm();
        form.findViewById(R.id.tv_dob).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker_ent)).updateDate(1991, 6, 9);
        form.findViewById(R.id.tv_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_female).performClick();
        // Waits for pending work, then advances 5 s so the bundled countries have arrived before
        // pickCountry opens the list.
        AppHost.waitForQuiet();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        pickCountry(form, R.id.tv_nationality, "EG");
        // Picked after the nationality, so the assertions show that choosing a residence leaves
        // the nationality text, and the saved EG, unchanged.
        pickCountry(form, R.id.tv_country_of_res, "KW");
        assertEquals("Egypt", text(form, R.id.tv_nationality));
        assertEquals("Kuwait", text(form, R.id.tv_country_of_res));

        form.findViewById(R.id.btn_process).performClick();
        AppHost.waitFor("the saved details", saved::get);
        assertEquals("EG", AppHost.member("1004").get("nationality").getAsString());
    }
}
