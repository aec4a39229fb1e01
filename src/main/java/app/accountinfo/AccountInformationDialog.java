/*
 * Shows the signed-in user's account details in a dialog and lets some of them be edited. The
 * constructor binds the views and fills the fields from SessionPrefs straight away. It then starts
 * a profile refresh, a country list load and a currency list load, and their callbacks fill in the
 * selected country, nationality and currency. The update button starts disabled and turns on when
 * a checkbox, picker, birth date or code input changes. Pressing it sends the form through
 * ApiRequests.submitProfileDetails; on success it stores the currency, broadcasts updates,
 * refetches the profile and closes the dialog.
 */
package app.accountinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.CountryLoader;
import com.zalmefen.connect.utils.ProfileFetchThread;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;

import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import app.dialog.ConfirmationDialog;
import app.dialog.CountryDialog;
import app.dialog.DatePickerDialog2;
import app.dialog.JsonCountryDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import appboy.AppboyHelper;

import events.EventLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener, and onClick finds the pressed row by comparing it with the
 * bound fields. Every clickable view must therefore be assigned in bindViews before the first
 * click.
 */
public class AccountInformationDialog extends Dialog implements View.OnClickListener {
    private TextView nationalityView;
    private TextView dobView;
    private TextView validToView;
    private RelativeLayout validityLayout;
    private CheckBox emailCheckBox;
    private ProgressBar progressBar;
    private TextView emailView;
    private TextView lastNameView;
    /**
     * Null until onCurrenciesLoaded finds the stored currency id in the list or the user picks
     * one. While it is null, getSelectedCurrencyId and getTranslatedCurrency fall back to the
     * values stored in SessionPrefs.
     */
    private JSONObject selectedCurrency;
    private RelativeLayout countryLayout;
    private TextView currencyView;
    private TextView countryView;
    private EditText mobileInput;
    private CheckBox pushCheckBox;
    private LoadingDialog progressDialog;
    private CountryItemModel selectedNationality;

    private TextView firstNameView;
    /**
     * Parses the stored membership expiry string in fillFields; the result is displayed only
     * through formatDate.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Indexed with Calendar.MONTH, which is zero-based, so index 0 is the first month and the
     * array needs at least twelve entries.
     */
    private String[] monthNames;
    private Activity activity;
    private Button updateButton;

    private TextView cancelView;
    private RelativeLayout currencyLayout;

    /**
     * Filled by onCurrenciesLoaded. While it is empty, tapping the currency row starts another
     * load instead of opening the picker.
     */
    private ArrayList<JSONObject> currencies;
    private TextView hasShukranCodeView;
    private EditText shukranCodeInput;
    private CheckBox thirdPartyEmailCheckBox;
    private CountryItemModel selectedCountry;
    /**
     * Starts empty and non-null. loadCountriesIfNeeded appends to it only while it is still empty,
     * so a second load result never duplicates entries.
     */
    private ArrayList<CountryItemModel> countries = new ArrayList<CountryItemModel>();


    /**
     * The order matters. setContentView must run before bindViews because findViewById needs the
     * inflated layout, and the views must be bound before the loaders start because their
     * callbacks write to the views. The synchronous fillFields call shows the cached prefs at
     * once; the profile refresh calls it again later with fresh data.
     */
    public AccountInformationDialog(Activity activity) {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.layout_my_info_dialog);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
        monthNames = activity.getResources().getStringArray(R.array.months_name_array);
        setCanceledOnTouchOutside(true);
        this.activity = activity;
        currencies = new ArrayList<JSONObject>();

        bindViews();
        configureWindow();

        loadProfile();
        loadCountriesIfNeeded();
        loadCurrencies();
        fillFields();
        AnalyticsEventJsonHandler.logEvent(activity, "AccountInformation", "Open", true);

        EventLogger.logEvent("CUSTOMER_PROFILE", null, null);
        AppboyHelper.logEvent("CUSTOMER_PROFILE");
    }
    /**
     * Returns the picked currency's "translated_currency" value, otherwise the stored currency
     * name. If the JSON object lacks the key, the getString exception is caught and "" is
     * returned.
     */
    private String getTranslatedCurrency() {
        try {
            if (selectedCurrency != null) {
                return selectedCurrency.getString("translated_currency");
            }
            return SessionPrefs.getUserCurrencyName(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Builds the text for the membership expiry row. For DAY_OF_MONTH 5 and MONTH 2, the non-"cn"
     * branch gives "5 " + monthNames[2] + " " + the year.
     */
    private String formatDate(Calendar cal) {

        // With system language "cn", the order becomes year, year suffix, month name, day, day
        // suffix. Both suffixes come from string resources.
        if(AppPrefs.getSystemLanguage(activity) != null && AppPrefs.getSystemLanguage(activity).equals("cn")){
            return String.format(Locale.getDefault(),
                    "%s%s %s %s%s",
                    cal.get(Calendar.YEAR),
                    activity.getResources().getString(R.string.year_cn_title),
                    monthNames[cal.get(Calendar.MONTH)],
                    cal.get(Calendar.DAY_OF_MONTH),
                    activity.getResources().getString(R.string.day_cn_title));
        }else{
            return String.format(Locale.ENGLISH, "%d %s %d", cal.get(Calendar.DAY_OF_MONTH),
                    monthNames[cal.get(Calendar.MONTH)], cal.get(Calendar.YEAR));
        }
    }

    /**
     * onStarted shows the progress bar. onDone refills every field from the refreshed prefs and
     * then matches the stored country and nationality against the country list. The null checks
     * keep the callbacks harmless if the bar was never bound.
     */
    private void loadProfile() {
        new ProfileFetchThread(getContext(), new TaskCallbacks() {
            @Override
            public void onDone(Context c) {
                fillFields();
                selectCountriesFromPrefs();

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                super.onDone(c);
            }

            @Override
            public void onStarted(Context c) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                super.onStarted(c);
            }
        }).start();
    }

    /**
     * Runs both after the profile refresh and after the country list arrives. Whichever runs once
     * both the prefs and the list are available makes the selection; with an empty list both loops
     * find nothing.
     */
    private void selectCountriesFromPrefs() {
        try {
            String countryKey = SessionPrefs.getCountryOfResident(getContext());
            String nationalityKey = SessionPrefs.getNationality(getContext());
            //  Select Country.
            if (countries != null) {
                // Linear search on shortname against the stored key; the first match wins, and a
                // previous selection stays when nothing matches.
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getShortname().equals(countryKey)) {
                        selectedCountry = countries.get(i);
                        break;
                    }
                }

                // The country text is replaced only on a match, so an unmatched key leaves the
                // layout's default text.
                if (selectedCountry != null) {
                    countryView.setText(selectedCountry.getName());
                }

                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getShortname().equals(nationalityKey)) {
                        selectedNationality = countries.get(i);
                        break;
                    }
                }
                nationalityView.setText(selectedNationality.getName());
                // The hint is cleared only for a non-empty name, so an empty name still shows the
                // placeholder.
                if (selectedNationality.getName() != null) {
                    if (selectedNationality.getName().length() > 0) {
                        nationalityView.setHint("");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list, which happens when the raw file failed to parse, keeps whatever entries the
     * field already holds. The match compares each entry's "id" with the stored currency code. An
     * entry without "id" throws inside the inner try and is skipped.
     */
    private void onCurrenciesLoaded(ArrayList<JSONObject> al) {
        if (al != null) {
            currencies.clear();
            currencies.addAll(al);
        }

        String currencyCode = SessionPrefs.getUserCurrency(getContext());

        // selectedCurrency is not reset before this loop, so a currency the user already picked
        // stays selected when the stored code has no match.
        for (int i = 0; i < currencies.size(); i++) {
            try {
                if (currencies.get(i).getString("id").equals(currencyCode)) {
                    selectedCurrency = currencies.get(i);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Writes the matched currency's display name back to prefs, so the fallback in
        // getTranslatedCurrency returns the current name.
        if (selectedCurrency != null) {
            try {
                SessionPrefs.setUserCurrencyName(selectedCurrency.getString("translated_currency"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every view used elsewhere is bound here, and the update button is disabled until an edit
     * happens. The push checkbox gets its listener only in fillFields, after its stored state is
     * applied.
     */
    private void bindViews() {
        cancelView = (TextView) findViewById(R.id.tv_popup_ok);
        cancelView.setOnClickListener(this);
        updateButton = (Button) findViewById(R.id.btn_update_my_info);
        updateButton.setOnClickListener(this);

        countryView = (TextView) findViewById(R.id.btn_country);
        currencyView = (TextView) findViewById(R.id.btn_curecny);

        countryLayout = (RelativeLayout) findViewById(R.id.rlCountry);
        countryLayout.setOnClickListener(this);

        currencyLayout = (RelativeLayout) findViewById(R.id.rlCurrency);
        currencyLayout.setOnClickListener(this);

        emailCheckBox = (CheckBox) findViewById(R.id.checkbox_send_email);
        pushCheckBox = (CheckBox) findViewById(R.id.checkbox_send_push_notifications);
        thirdPartyEmailCheckBox = (CheckBox) findViewById(R.id.checkbox_send_email_for_3rd_parties);

        // checkedChangeListener is a field initializer, and those run before the constructor body,
        // so it is already non-null here.
        emailCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        thirdPartyEmailCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        mobileInput = (EditText) findViewById(R.id.edittexxt_mobile_no);


        firstNameView = (TextView) findViewById(R.id.tv_first_name);
        lastNameView = (TextView) findViewById(R.id.tv_last_name);
        emailView = (TextView) findViewById(R.id.tv_email);
        validToView = (TextView) findViewById(R.id.tv_exipiry_valid_to_value);
        validityLayout = (RelativeLayout) findViewById(R.id.rl_container_validity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_lading_profile);
        progressBar.setVisibility(View.GONE);

        dobView = (TextView) findViewById(R.id.tv_dob);
        dobView.setOnClickListener(this);
        nationalityView = (TextView) findViewById(R.id.tv_nationality);
        nationalityView.setOnClickListener(this);

        updateButton.setEnabled(false);

        hasShukranCodeView = (TextView) findViewById(R.id.tv_has_shukran_code);
        // The code input and its label start hidden. A country pick hides them again, and
        // submitUpdate reads the code only while the input is visible.
        hasShukranCodeView.setVisibility(View.GONE);
        shukranCodeInput = (EditText) findViewById(R.id.et_shukran_code);
        shukranCodeInput.setVisibility(View.GONE);

        ScrollView scrollContainer = (ScrollView) findViewById(R.id.scrollView_container);
    }

    /**
     * Enables update on any check change, even one that restores the original value; nothing ever
     * disables the button again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            updateButton.setEnabled(true);
        }
    };
    /**
     * Prefs are written before the broadcasts, so receivers that read the stored currency see the
     * new value. The merchant update goes out through LocalBroadcastManager, so only receivers in
     * this app process get it.
     */
    private void notifyProfileUpdated() {
        try {
            SessionPrefs.setUserCurrency(getSelectedCurrencyId());
            SessionPrefs.setUserCurrencyName(getTranslatedCurrency());

            AppHelper.broadcastSavingUpdate(getContext());

            Intent merchantIntent = new Intent("com.zalmefen.hcvmentertainer.merchent.update");
            LocalBroadcastManager.getInstance(activity).sendBroadcast(merchantIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Can run several times: from the constructor and after every profile refresh. Each run
     * overwrites the fields with the stored values, including unsaved edits to the mobile number.
     */
    private void fillFields() {

            try {
                currencyView.setHint("");
                // The currency row shows the stored currency id, not its translated name; the
                // currency picker does the same.
                currencyView.setText(SessionPrefs.getUserCurrency(getContext()));
                firstNameView.setText(SessionPrefs.getFirstName(getContext()));
                lastNameView.setText(SessionPrefs.getLastName(getContext()));
                mobileInput.setText(SessionPrefs.getMobileNo(getContext()));
                emailView.setText(SessionPrefs.getEmail(getContext()));

                // Listeners are detached while the boxes are set from prefs, so the stored state
                // does not turn the update button on.
                thirdPartyEmailCheckBox.setOnCheckedChangeListener(null);
                emailCheckBox.setOnCheckedChangeListener(null);
                pushCheckBox.setOnCheckedChangeListener(null);

                //  3rd party email flag.
                if (SessionPrefs.getThirdPartiesEmailFlag(getContext())!=null && SessionPrefs.getThirdPartiesEmailFlag(getContext()).equals("1")) {
                    thirdPartyEmailCheckBox.setChecked(true);
                } else {
                    thirdPartyEmailCheckBox.setChecked(false);
                }

                //  Don't send email.
                if (SessionPrefs.getDontEmailFlag(getContext())!=null && SessionPrefs.getDontEmailFlag(getContext()).equals("1")) {
                    emailCheckBox.setChecked(true);
                } else {
                    emailCheckBox.setChecked(false);
                }

                //  Push notifications.
                if (SessionPrefs.getPushNotifications(getContext())!= null && SessionPrefs.getPushNotifications(getContext()).equals("1")) {
                    pushCheckBox.setChecked(true);
                } else {
                    pushCheckBox.setChecked(false);
                }

                // The listeners are attached only after the boxes are set from prefs, so the
                // initial state does not turn the update button on.
                pushCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                emailCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                thirdPartyEmailCheckBox.setOnCheckedChangeListener(checkedChangeListener);

                //  Nationality....


                if (SessionPrefs.getNationality(getContext()) != null && !SessionPrefs.getNationality(getContext()).equals("")) {
                    nationalityView.setClickable(false);
                } else {
                    nationalityView.setClickable(true);
                    nationalityView.setCompoundDrawables(null, null, null, null);
                }

                //  Date of birth.
                if (SessionPrefs.getDateOfBirth(getContext()) == null || SessionPrefs.getDateOfBirth(getContext()).equals("")) {
                    dobView.setClickable(true);
                    dobView.setCompoundDrawables(null, null, null, null);
                } else {
                    dobView.setText(SessionPrefs.getDateOfBirth(activity));
                    dobView.setClickable(false);
                    if (SessionPrefs.getDateOfBirth(activity) != null) {
                        if (SessionPrefs.getDateOfBirth(activity).length() > 0) {
                            dobView.setHint("");
                        }
                    }
                }

                //  Membership expiry date.
                if (SessionPrefs.getMemberType(activity).equals("3")||SessionPrefs.getMemberType(activity).equals("1") ||
                        SessionPrefs.getMembershipExpiryDate(getContext()) == null || SessionPrefs.getMembershipExpiryDate(getContext()).equals("")) {
                    validityLayout.setVisibility(View.GONE);
                } else {
                    Date expDate = dateFormat.parse(SessionPrefs.getMembershipExpiryDate(getContext()));
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTime(expDate);
                    validToView.setText(formatDate(calendar));
                }
            } catch(Exception e){
                e.printStackTrace();
            }

        // The watcher enables update once the text differs from the stored affiliate code.
        // editableCode is read on the first change and then cached for this watcher.
        shukranCodeInput.addTextChangedListener(new TextWatcher() {
            String editableCode = null;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Once the button is enabled there is nothing more to check, so later keystrokes
                // skip the comparison.
                if (updateButton.isEnabled() == false) {
                    if (editableCode == null) {
                        editableCode = SessionPrefs.getAffiliateCode(getContext());
                    }
                    if (charSequence.toString().equals(editableCode) == false) {
                        updateButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * When the list is still empty, a please-wait message appears instead. The current shortname
     * is passed so the picker can mark it, and it is also copied into a final local so the
     * listener can compare the new pick against it.
     */
    private void showCountryPicker() {
        AppHelper.hideKeyboardFromContext(activity);

        try {
            if (countries == null || countries.size() == 0) {
                new MessageDialog(getContext(), getContext().getResources().getString(R.string.please_wait_countries)).show();
            } else {
                String previousSelection = null;
                if (selectedCountry != null) {
                    previousSelection = selectedCountry.getShortname();
                }
                final String selectedCode = previousSelection;
                new CountryDialog(activity, activity.getResources().getString(R.string.country_of_residence), countries, previousSelection, new CountryDialog.CountrySelectListener() {
                    @Override
                    public void onCountrySelected(CountryItemModel countryItemModel) {
                        // Update is enabled when there was no previous country or the new
                        // shortname differs; picking the same country leaves the button as it is.
                        if (selectedCode == null) {
                            updateButton.setEnabled(true);
                        } else {
                            if (selectedCode.equals(countryItemModel.getShortname()) == false) {
                                updateButton.setEnabled(true);
                            }
                        }
                        selectedCountry = countryItemModel;

                        if (selectedCountry != null) {
                            countryView.setText(selectedCountry.getName());
                            // Any country pick hides the code input and its label. submitUpdate
                            // then sends null for the code.
                            hasShukranCodeView.setVisibility(View.GONE);
                            shukranCodeInput.setVisibility(View.GONE);


                            try {
                                JSONObject analyticsData = new JSONObject();
                                analyticsData.put("country_id", "" + selectedCountry.getId());
                                AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "select_country", analyticsData, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the country picker, but keyed on the JSON "id" field; a getString failure while
     * reading the previous id is caught by the outer try and no picker opens.
     */
    private void showCurrencyPicker() {
        try {
            if (currencies == null || currencies.size() == 0) {
                new MessageDialog(getContext(), getContext().getResources().getString(R.string.please_wait_currencies)).show();
            } else {
                String previousSelection = null;
                if (selectedCurrency != null) {
                    previousSelection = selectedCurrency.getString("id");

                }
                final String selectedId = previousSelection;
                new JsonCountryDialog(activity, activity.getResources().getString(R.string.currency_preference), currencies, previousSelection, new JsonCountryDialog.JsonSelectListener() {
                    @Override
                    public void onJsonSelected(JSONObject jsonSelected) {
                        try {
                            if (selectedId == null) {
                                updateButton.setEnabled(true);
                            } else {
                                if (selectedId.equals(jsonSelected.getString("id")) == false) {
                                    updateButton.setEnabled(true);
                                }
                            }
                            selectedCurrency = jsonSelected;


                            if (selectedCurrency != null) {
                                currencyView.setHint("");
                                // The row shows the currency id, matching what fillFields writes
                                // from prefs.
                                currencyView.setText(selectedCurrency.getString("id"));

                                JSONObject analyticsData = new JSONObject();
                                analyticsData.put("currency_id", selectedCurrency.getString("id"));
                                AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "select_currency", analyticsData, true);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored birth date, the picker opens on today's date. Otherwise it opens on the fixed
     * defaults: month 0 is the first month of the year.
     */
    private void showBirthDatePicker() {
        String birthDate = SessionPrefs.getDateOfBirth(activity);
        int year = 1990;
        int month = 0;
        int day = 1;

        if (birthDate == null || birthDate.equals("")) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
        }

        DatePickerDialog2 datePicker = new DatePickerDialog2(activity,
                day, month, year, new DatePickerDialog2.DateSetListener() {
            @Override
            public void onDateSet(int day, int month, int year) {
                // The listener's month is zero-based, hence the + 1. Day 7 with month index 2
                // gives "07/03/" followed by the four-digit year.
                dobView.setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, (month + 1), year));
                updateButton.setEnabled(true);

                if (dobView.getText().toString().trim().length() > 0) {
                    dobView.setHint("");
                }
            }
        });

        // Users must be at least 13 years old.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -13);

        datePicker.setMaxDate(calendar);
        datePicker.show();
    }

    /**
     * Unlike the country picker, any nationality pick enables update, even the same one.
     */
    private void showNationalityPicker() {
        AppHelper.hideKeyboardFromContext(activity);

        if (countries == null || countries.size() == 0) {
            new MessageDialog(getContext(), getContext().getResources().getString(R.string.please_wait_countries)).show();
        } else {
            String previousSelection = null;
            if (selectedNationality != null) {
                previousSelection = selectedNationality.getShortname();
            }

            new CountryDialog(activity, activity.getResources().getString(R.string.natinality_non_colon), countries, previousSelection, new CountryDialog.CountrySelectListener() {
                @Override
                public void onCountrySelected(CountryItemModel countryItemModel) {
                    updateButton.setEnabled(true);
                    selectedNationality = countryItemModel;
                    nationalityView.setHint("");
                    nationalityView.setText(countryItemModel.getName());
                }
            }).showDialog();
        }
    }

    /**
     * Unselected country or nationality is sent as null. The currency comes from
     * getSelectedCurrencyId, so without a pick the stored currency is sent back unchanged. The
     * birth date is sent as the row's displayed text.
     */
    private void submitUpdate() {
        String residentId = selectedCountry != null ? selectedCountry.getShortname() : null;
        String nationalityId = selectedNationality != null ? selectedNationality.getShortname() : null;

        String shukranCode = null;

        // The code is sent only while the input is visible; otherwise null is passed.
        if (shukranCodeInput.getVisibility() == View.VISIBLE) {
            shukranCode = shukranCodeInput.getText().toString();
        }

        ApiRequests.submitProfileDetails(activity, getSelectedCurrencyId(),
                mobileInput.getText().toString().trim(),
                residentId, dobView.getText().toString().trim(), nationalityId, null, null,
                pushCheckBox.isChecked(), emailCheckBox.isChecked(), thirdPartyEmailCheckBox.isChecked(),
                shukranCode, new ApiCallback() {
            @Override
            public void requestCompleted(String response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // A body with success "false" shows its message and leaves the dialog open without
                // storing anything.
                if (response != null) {
                    try {
                        JSONObject jsonResponce = new JSONObject(response);

                        // A missing "success" key is treated the same as "false".
                        if (!jsonResponce.has("success") || jsonResponce.getString("success").equals("false")) {
                            new MessageDialog(activity, jsonResponce.optString("message", activity.getResources().getString(R.string.opps_wrong))).show();
                            AnalyticsEventJsonHandler.logEvent(AccountInformationDialog.this.getContext(), "My Information", "account_update_failed_card", false);
                            super.requestCompleted(response);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached only for a parsed body whose "success" is present and not "false",
                    // or for a body that failed to parse. A null response skips this but still
                    // refetches and closes below.
                    notifyProfileUpdated();
                }

                AppHelper.broadcastSmilesUpdate(activity);
                // The refetch uses the application context with no callbacks because the dialog is
                // cancelled on the next line, and its views must not be touched afterwards.
                new ProfileFetchThread(AppClass.getAppContext(), null).start();
                AccountInformationDialog.this.cancel();


                AnalyticsEventJsonHandler.logEvent(AccountInformationDialog.this.getContext(), "My Information", "account_update_card", true);
                AnalyticsEventJsonHandler.logEvent(AccountInformationDialog.this.getContext(),"AccountInformation", "account_updated", false);

                super.requestCompleted(response);
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                // On an error response the dialog stays open so the user can retry. The server
                // message is shown when non-empty, otherwise the generic text.
                try {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    if (activity != null) {
                        if (responce != null && responce.getMessage() != null && !responce.getMessage().equals("")) {
                            new MessageDialog(activity, responce.getMessage()).show();
                        } else {
                            new MessageDialog(AccountInformationDialog.this.getContext(), activity.getResources().getString(R.string.opps_wrong)).show();
                        }
                        AnalyticsEventJsonHandler.logEvent(AccountInformationDialog.this.getContext(), "My Information", "account_update_failed_card", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.requestEndedWithErrorResponce(responce);
            }

            @Override
            public void requestStarted() {
                // The loading dialog is created on the first submit and reused for later ones;
                // both completion callbacks cancel it.
                if (progressDialog == null) {
                    progressDialog = new LoadingDialog(AccountInformationDialog.this.getContext());
                }
                progressDialog.show();
                super.requestStarted();
            }
        });
    }

    private void configureWindow() {
        try {
            // ADJUST_RESIZE makes the dialog window resize when the keyboard opens, so the scroll
            // container can still reach the lower fields.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPreRun reads the raw resource and parses data.currencies into al. onDoneWithResult then
     * hands al to onCurrenciesLoaded, so al, a field of the callback object, carries the list
     * between the two phases. If the read or parse fails, al stays null or holds only the entries
     * added before the failure.
     */
    private void loadCurrencies() {
        new TaskThread(activity, null, new TaskCallbacks() {
            ArrayList<JSONObject> al;

            @Override
            public void onPreRun(Context c) {
                try {
                    InputStream is = c.getResources().openRawResource(R.raw.currencies);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    try {
                        // readLine drops line breaks, so the lines are joined without separators;
                        // that is harmless for JSON, where whitespace between tokens is optional.
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                    } finally {
                        reader.close();
                    }
                    String response = sb.toString();

                    JSONObject json = new JSONObject(response);
                    json = json.getJSONObject("data");
                    JSONArray jsonArray = json.getJSONArray("currencies");
                    al = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        al.add(jsonArray.getJSONObject(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPreRun(c);
            }

            @Override
            public void onDoneWithResult(Context c, Object res) {
                onCurrenciesLoaded(al);
                super.onDoneWithResult(c, res);
            }
        }).start();
    }

    /**
     * Returns the picked currency's id, otherwise the stored one; a missing "id" yields "".
     */
    private String getSelectedCurrencyId() {
        try {
            if (selectedCurrency != null) {
                return selectedCurrency.getString("id");
            }
            return SessionPrefs.getUserCurrency(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    //  OnClickListener

    @Override
    public void onClick(View view) {

        // Cancel closes without saving, and edits are lost. The keyboard is hidden after cancel()
        // so it does not stay over the activity.
        if (view == cancelView) {
            cancel();
            AppHelper.hideKeyboardFromContext(activity);

            AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "click_cancel", true);
        } else if (view == updateButton) {
            submitUpdate();

            AppHelper.hideKeyboardFromContext(activity);

            AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "click_update", true);
            AnalyticsEventJsonHandler.logEvent(getContext(), "AccountInformation", "update_information_tap", false);
        } else if (view == countryLayout) {
            showCountryPicker();
        } else if (view == currencyLayout) {
            // An empty list means the bundled file has not been read yet or failed to parse. It is
            // read again here, and the user must tap the row a second time to open the picker.
            if (currencies == null || currencies.size() == 0) {
                new ConfirmationDialog(getContext(), getContext().getResources().getString(R.string.loading)).show();
                loadCurrencies();
            } else {
                showCurrencyPicker();
            }
        } else if (view == dobView) {
            showBirthDatePicker();
        } else if (view == nationalityView) {
            showNationalityPicker();
        }
    }

    //  Countries
    protected void loadCountriesIfNeeded() {
        if (countries == null || countries.size() == 0) {
            new CountryLoader(activity, new CountryLoader.CountriesListener() {
                @Override
                public void onCountriesLoaded(List<CountryItemModel> res) {
                    if (countries == null || countries.size() == 0) {
                        if (res != null) {
                            countries.addAll(res);
                        }
                    }

                    if (selectedNationality == null || selectedCountry == null) {
                        selectCountriesFromPrefs();
                    }
                }
            });
        }
    }
}
