/*
 * Collects a user's date of birth, nationality, country of residence and gender in a dialog, then
 * sends them as a profile update. The constructor binds the views and prefills the date of birth
 * from saved preferences. It then starts loading countries, which become available to both country
 * pickers five seconds after they arrive. Each picker callback writes its field and calls
 * updateSubmitState to restyle the button. The process button checks that date of birth,
 * nationality and gender are filled and a network is present, logs analytics, and calls
 * ApiRequests.updateProfile. On success it refreshes the profile before notifying the listener and
 * closing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.utils.CountryLoader;
import com.zalmefen.connect.utils.ProfileFetchThread;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import analytics.ApiCallback;
import analytics.ApiRequests;
import com.zalmefen.connect.utils.NetworkUtils;
import app.data.lookup.ActionCallback;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import tracking.AnalyticsTracker;

public class DemographicsDialog extends Dialog implements View.OnClickListener {

    private TextView dobView, nationalityView, genderView;
    private DemographicDatePickerDialog dobDialog;
    /**
     * Birth date parts in Calendar terms, so the month is zero-based; -1 means no date of birth is
     * known yet, which showDobPicker checks on birthYear alone.
     */
    private int birthYear = -1, birthMonth = -1, birthDay = -1;
    private ActionCallback listener;
    /**
     * Shared list handed to both country pickers; it stays empty until the delayed load in
     * loadCountries appends to it, and onClick refuses to open a picker while it is empty.
     */
    private ArrayList<CountryItemModel> countries;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * Nationality choice only; its shortname is both the picker preselection and the nationality
     * code sent by submitDemographics.
     */
    private CountryItemModel selectedCountry;
    private CountrySearchDialog countryDialog;
    /**
     * Holds the gender value from the picker rather than the label shown in genderView; it is what
     * gets sent to the server.
     */
    private String selectedGender;

    public DemographicsDialog(Context context, ActionCallback listener) {
        super(context, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_signup_success_info_v2);
        this.context = context;
        this.listener = listener;
        countries = new ArrayList<>();
        // Views must be bound before loadCountries, because its delayed callback writes the
        // preselected nationality into nationalityView.
        setupViews();
        loadCountries();

    }

    /**
     * Uses the dark button background only when date of birth, nationality and gender all hold
     * non-blank text; the country of residence does not affect the style, and the style does not
     * block clicks.
     */
    private void updateSubmitState() {
        if (dobView.getText().toString().trim().equals("")) {
            findViewById(R.id.btn_process).setBackground(context.getResources().getDrawable(R.drawable.drawable_rounded_corner_off_blue));
        } else if (nationalityView.getText().toString().trim().equals("")) {
            findViewById(R.id.btn_process).setBackground(context.getResources().getDrawable(R.drawable.drawable_rounded_corner_off_blue));

        } else if (genderView.getText().toString().trim().equals("")) {
            findViewById(R.id.btn_process).setBackground(context.getResources().getDrawable(R.drawable.drawable_rounded_corner_off_blue));

        } else {
            findViewById(R.id.btn_process).setBackground(context.getResources().getDrawable(R.drawable.drawable_rounded_corner_off_blue_dark));

        }

    }

    private void trackConfirmClicks() {
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Demographics", "click_confirm", false);
        if (dobView != null && !dobView.getText().toString().trim().equalsIgnoreCase("")) {
            AnalyticsTracker.trackEvent("ob_demographics","ob_dob");
        }
        if (selectedCountry != null && !selectedCountry.getShortname().equalsIgnoreCase("")) {
            AnalyticsTracker.trackEvent("ob_demographics","ob_nationality");
        }
        if (genderView != null) {
            if (!TextUtils.isEmpty(genderView.getText().toString().trim())) {
                AnalyticsTracker.trackEvent("ob_demographics", "ob_gender");
            }

            // Logged whenever genderView exists, independent of which fields were filled.
            AnalyticsTracker.trackEvent("ob_demographics", "ob_unlock");
        }

    }

    /**
     * Picks the first country whose shortname equals the saved nationality code; with no match
     * selectedCountry keeps its value and the field text is left unchanged, and any exception is
     * printed and ignored.
     */
    private void preselectCountry() {
        try {
            String countryCode = SessionPrefs.getNationality(getContext());
            if (countries != null) {
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getShortname().equals(countryCode)) {
                        selectedCountry = countries.get(i);
                        break;
                    }
                }
                if (selectedCountry != null) {
                    nationalityView.setText(selectedCountry.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {
        View closeBtn = findViewById(R.id.iv_close);
        TextView countryOfResidence;
        findViewById(R.id.btn_process).setOnClickListener(this);

        if (!AppHelper.isDemographicsCancelable()) {
            closeBtn.setVisibility(View.GONE);
        }
        closeBtn.setOnClickListener(this);

        dobView = (TextView) findViewById(R.id.tv_dob);
        dobView.setOnClickListener(this);


        nationalityView = (TextView) findViewById(R.id.tv_nationality);
        nationalityView.setOnClickListener(this);

        countryOfResidence = (TextView) findViewById(R.id.tv_country_of_res);
        countryOfResidence.setOnClickListener(this);

        genderView = (TextView) findViewById(R.id.tv_gender);
        genderView.setOnClickListener(this);


        // A saved date of birth is shown as is and also parsed, so the date picker can reopen on
        // it.
        String lastDob = SessionPrefs.getDateOfBirth(context);

        if (lastDob != null && !lastDob.equals("")) {
            dobView.setText(lastDob);
        }
        parseDob(lastDob);
    }


    /**
     * Expects dd/MM/yyyy; a null or unparseable string leaves the birth fields at -1, and an empty
     * string fails parsing and is caught.
     */
    private void parseDob(String existDob) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        if (existDob != null) {
            try {
                Date date = simpleDateFormat.parse(existDob);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                birthYear = calendar.get(Calendar.YEAR);
                birthMonth = calendar.get(Calendar.MONTH);
                birthDay = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens on the same preselection as the nationality picker; only the title differs. A pick
     * here fills the country-of-residence field and leaves the nationality as it is.
     */
    private void showCountryPicker() {
        String selectedCountryCode = null;

        if (selectedCountry != null) {
            selectedCountryCode = selectedCountry.getShortname();
        }

        countryDialog = new CountrySearchDialog(context, context.getResources().getString(R.string.country_of_residence), countries, selectedCountryCode, new CountrySearchDialog.CountryPickListener() {
            @Override
            public void onCountryPicked(CountryItemModel countryItemModel) {
                ((TextView) findViewById(R.id.tv_country_of_res)).setText(countryItemModel.getName());
                updateSubmitState();

            }
        });
        countryDialog.showDialog();
    }

    private void showDobPicker() {

        // With no known date, the picker opens on today minus 13 years, which is also the latest
        // date it allows.
        if (birthYear == -1) {
            Calendar calendar = Calendar.getInstance();
            birthYear = calendar.get(Calendar.YEAR) - 13;
            birthMonth = calendar.get(Calendar.MONTH);
            birthDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        dobDialog = new DemographicDatePickerDialog(context, birthDay, birthMonth, birthYear, new DemographicDatePickerDialog.DemographicDateListener() {
            @Override
            public void onDateSet(int day, int month, int year) {
                birthYear = year;
                birthMonth = month;
                birthDay = day;
                // The picker month is zero-based, so it is shifted by one for display; for
                // example, day 5 and month index 2 become 05/03 followed by the four-digit year,
                // the format parseDob reads back.
                dobView.setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, month + 1, year));
                updateSubmitState();
            }
        });

        // users must be at least 13 years old
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -13);
        dobDialog.setMaxDate(calendar);
        dobDialog.show();
    }

    private void showGenderDialog() {
        GenderSelectionDialog genderSelectionDialog;

        genderSelectionDialog = new GenderSelectionDialog(context, context.getResources().getString(R.string.gender), new GenderSelectionDialog.GenderSelectedListener() {
            @Override
            public void onGenderSelected(String gender, String genderValue) {
                if (!TextUtils.isEmpty(gender)) {
                    genderView.setText(gender);
                    updateSubmitState();

                }
                if (genderValue != null && !TextUtils.isEmpty(genderValue)) {
                    selectedGender = genderValue;
                }
            }
        });
        genderSelectionDialog.show();
    }

    private void showNationalityPicker() {
        String preSelection = null;

        if (selectedCountry != null) {
            preSelection = selectedCountry.getShortname();
        }

        countryDialog = new CountrySearchDialog(context, context.getResources().getString(R.string.natinality_non_colon), countries, preSelection, new CountrySearchDialog.CountryPickListener() {
            @Override
            public void onCountryPicked(CountryItemModel country) {
                selectedCountry = country;
                nationalityView.setText(country.getName());
                updateSubmitState();
            }
        });
        countryDialog.showDialog();
    }

    private void submitDemographics() {
        String userNationality = null;

        if (selectedCountry != null) {
            userNationality = selectedCountry.getShortname();
        }

        // Sends the saved currency, the displayed date-of-birth text, the nationality shortname,
        // which can be null, and the gender value.
        ApiRequests.updateProfile(context, SessionPrefs.getUserCurrency(context), dobView.getText().
                toString().trim(), userNationality, selectedGender, new ApiCallback() {
            @Override
            public void requestCompleted(String response) {
                if (response != null) {

                    try {
                        JSONObject obj = new JSONObject(response);

                        // On success the demographics flag is stored as "1" and a profile fetch
                        // runs. Only when that fetch finishes are the loading dialog, listener and
                        // this dialog handled, so the listener sees the refreshed profile.
                        if (obj.getBoolean("success")) {
                            SessionPrefs.setDemographicsUpdated("1");
                            new ProfileFetchThread(AppClass.getAppContext(), new TaskCallbacks() {
                                @Override
                                public void onDone(Context context) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    if (listener != null) {
                                        listener.onSuccess();
                                    }

                                    dismiss();
                                }
                            }).start();
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // A response with success false shows the server's own message text.
                            new MessageDialog(context, obj.getString("message")).show();
                        }

                    } catch (Exception ex) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        new MessageDialog(context, context.getResources().getString(R.string.opps_wrong)).show();

                    }



                }

                super.requestCompleted(response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                super.requestEndedWithError(error);
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                // With no network, the connection message takes priority over any server message.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    new MessageDialog(context, context.getResources().getString(R.string.internet_connection_issue)).show();
                } else {
                    if (errorResponce != null && errorResponce.getMessage() != null) {
                        new MessageDialog(context, errorResponce.getMessage()).show();

                    } else {
                        new MessageDialog(context, context.getResources().getString(R.string.opps_wrong)).show();
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.requestEndedWithErrorResponce(errorResponce);
            }

            @Override
            public void requestStarted() {
                // The loading dialog is created on the first request and reused on later submits.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(context);
                }

                loadingDialog.show();

                super.requestStarted();
            }
        });
    }

    /**
     * Every dismissal, including the one Dialog.cancel triggers, logs an analytics event. Any open
     * country or date picker is closed with it, so none stays on screen after this dialog goes
     * away.
     */
    @Override
    public void dismiss() {
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Demographics", "demographics_click", true);
        if (countryDialog != null && countryDialog.isShowing()) {
            countryDialog.dismiss();
        }
        if (dobDialog != null && dobDialog.isShowing()) {
            dobDialog.dismiss();
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: date of birth, nationality, gender, then network. Only the first
        // failure is shown, and nothing is sent until all pass.
        if (v.getId() == R.id.btn_process) {

            if (dobView.getText().toString().trim().equals("")) {
                new MessageDialog(context, context.getResources().getString(R.string.please_fill_required_fields)).show();
            } else if (nationalityView.getText().toString().trim().equals("")) {
                new MessageDialog(context, context.getResources().getString(R.string.please_fill_required_fields)).show();
            } else if (genderView.getText().toString().trim().equals("")) {
                new MessageDialog(context, context.getResources().getString(R.string.please_fill_required_fields)).show();
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                new MessageDialog(context, context.getResources().getString(R.string.internet_connection_issue)).show();
            } else {
                trackConfirmClicks();
                submitDemographics();
            }

        } else if (v.getId() == R.id.tv_dob) {
            showDobPicker();
        } else if (v.getId() == R.id.iv_close) {
            // The listener hears onClose before the dialog is cancelled; cancel also runs dismiss,
            // so the dismiss analytics event follows the click_close one.
            if (listener != null) {
                listener.onClose();
            }

            AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Demographics", "click_close", true);

            cancel(); // close this if clicked close btn
        } else if (v.getId() == R.id.tv_nationality) {
            // Countries may still be loading, or waiting out the five-second delay, so a wait
            // message is shown instead of an empty picker.
            if (countries.size() == 0) {
                new ConfirmationDialog(context, context.getResources().getString(R.string.please_wait_countries)).show();
            } else {
                showNationalityPicker();
            }


        } else if (v.getId() == R.id.tv_country_of_res) {
            if (countries.size() == 0) {
                new ConfirmationDialog(context, context.getResources().getString(R.string.please_wait_countries)).show();
            } else {
                showCountryPicker();
            }
        } else if (v.getId() == R.id.tv_gender) {
            showGenderDialog();

        }

    }

    protected void loadCountries() {

        new CountryLoader(context, new CountryLoader.CountriesListener() {
            @Override
            public void onCountriesLoaded(List<CountryItemModel> loadedCountries) {
                if (loadedCountries != null) {
                    // Sorted by name ignoring case, so pickers list countries alphabetically
                    // regardless of server order.
                    Collections.sort(loadedCountries, new Comparator<CountryItemModel>() {
                        @Override
                        public int compare(CountryItemModel lhs, CountryItemModel rhs) {
                            return lhs.getName().compareToIgnoreCase(rhs.getName());
                        }
                    });

                    final List<CountryItemModel> loadedCountries2 = loadedCountries;

                    // The sorted countries are appended, and the saved nationality preselected,
                    // only 5000 ms after loading completes.
                    new Handler().postDelayed(
                            new Runnable() {
                                public void run() {
                                    // Display the preselected location here.
                                    countries.addAll(loadedCountries2);
                                    preselectCountry();
                                }
                            },
                            5000);
                }
            }
        });


    }
}
