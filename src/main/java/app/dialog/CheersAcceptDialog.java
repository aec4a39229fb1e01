/*
 * Shows a consent dialog that asks for the user's date of birth and an accept checkbox before a
 * cheers redemption is allowed for one location. On show() it binds the location's rule from the
 * local database, and if none is stored it fetches the config from the API, replaces the stored
 * rules and binds again. The birth date can be prefilled from the session or picked through a
 * clickable span that opens a date picker. Submit calls the listener only when the box is checked
 * and the age check passes; otherwise a message dialog explains why.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.data.lookup.ApiUrls;
import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;

import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelCheersConfigApiResponce;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.hcvmentertainer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheersAcceptDialog extends Dialog implements View.OnClickListener
{
    private Context context;
    private TextView dateText;
    private TextView warningText;
    private AppCompatCheckBox acceptCheckBox;
    private DatePickerDialog2 datePickerDialog;
    private SimpleDateFormat displayDateFormat;
    private SimpleDateFormat apiDateFormat;
    private ModelCheersRule cheersRule;
    private CheersAcceptListener listener;
    /**
     * Birth date as text in dd/MM/yyyy form, the same form displayDateFormat parses; null until
     * prefilled from the session or picked.
     */
    private String selectedDate = null;
    private String locationId;
    private LoadingDialog loadingDialog;
    /**
     * -1 in selectedYear means no date yet, so showDatePicker starts from today; selectedMonth is
     * zero-based as in Calendar.
     */
    private int selectedYear = -1;
    private int selectedMonth = -1;
    private int selectedDay = -1;


    /**
     * Views are bound here, but no rule is read until show() calls loadContent.
     */
    public CheersAcceptDialog(Context context, String locaionId, CheersAcceptListener listener)
    {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_cheers_accept);
        this.context = context;
        initViews();
        this.listener = listener;
        this.locationId = locaionId;
    }

    /**
     * Uses a US-locale Calendar so YEAR, MONTH and DAY_OF_MONTH follow the Gregorian fields
     * regardless of device locale.
     */
    private static Calendar toCalendar(Date date)
    {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * Counts whole years from d1 to d2, taking one off when d2's month and day fall before d1's.
     * Example: d1 15/06/2000, d2 2024-06-14 gives 2024-2000 = 24, months equal, day 15 > 14, so
     * 23.
     */
    private static int yearsBetween(Date d1, Date d2)
    {
        Calendar c1 = toCalendar(d1);
        Calendar c2 = toCalendar(d2);
        int diff = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH);
        int month2 = c2.get(Calendar.MONTH);
        if(month1 > month2)
        {
            // not ok, still under
            diff -= 1;
        }
        else if(month1 == month2)
        {
            // still could be ok or not
            int day1 = c1.get(Calendar.DAY_OF_MONTH);
            int day2 = c2.get(Calendar.DAY_OF_MONTH);
            if(day1 > day2)
            {
                // not ok, still under
                diff -= 1;
            }
        }
        return diff;
    }

    /**
     * Prefixes the message with seven spaces plus one more when it does not already contain a
     * seven-space run, and breaks the line after each '&' with the same indent. Underline, click
     * and white colour spans all cover the first occurrence of date, so tapping that text opens
     * the date picker.
     */
    private SpannableString buildClickableDate(String message,String date)
    {
        SpannableString spanableText = null;
        if(!message.contains("       "))
        {
            message = String.format("%s %s", "       ", message);
            message= message.replace("&","&\n       ");
        }
        spanableText = new SpannableString(message);
        spanableText.setSpan(new UnderlineSpan(), message.indexOf(date), message.indexOf(date)+date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableText.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View view)
            {
                showDatePicker();
            }
        }, message.indexOf(date), message.indexOf(date)+date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Enable color in clickable text
        spanableText.setSpan(new ForegroundColorSpan(Color.WHITE), message.indexOf(date), message.indexOf(date)+date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanableText;
    }

    /**
     * Only a non-empty rule list replaces the stored table; a null response or empty list leaves
     * the database and dialog as they are.
     */
    private void saveCheersRules(ModelCheersConfigApiResponce cheersRules)
    {
        if(cheersRules!=null && cheersRules.getData()!=null && cheersRules.getData().getCheers_rules()!=null)
        {
            List<ModelCheersRule> cheersList=cheersRules.getData().getCheers_rules();
            if(cheersList!=null && cheersList.size() > 0)
            {
                EntertainerDatabaseHandler.init(getContext());
                EntertainerDatabaseHandler.clearTable(ModelCheersRule.class);
                EntertainerDatabaseHandler.insertRecords(cheersList, ModelCheersRule.class);
                if(!bindRulesFromDb())
                {
                    // Rules were saved but none matches this location, so the dialog closes.
                    this.dismiss();
                }
            }

        }
    }

    /**
     * Uses the server's "today" (yyyy-MM-dd) rather than the device clock. Returns false when no
     * rule or no date is set, and false when either date fails to parse.
     */
    private boolean isAgeRestricted()
    {
        try
        {
            if(cheersRule!=null && selectedDate!=null)
            {
                Date date = apiDateFormat.parse(cheersRule.getDate_today());
                Date selectedDate = displayDateFormat.parse(this.selectedDate);

                // The picked birth date is the start and the server's today is the end, so the
                // result is the user's age in whole years.
                int testAge = yearsBetween(selectedDate, date);

                // True only when the age is above getAge_limit(); an age equal to the limit gives
                // false. Submit needs true here to proceed.
                return testAge <= cheersRule.getAge_limit() ? false : true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Returns true when a rule for locationId was found and bound, false when the database has
     * none (which makes loadContent fetch from the API). With a null or empty locationId it
     * dismisses and still returns true, so no fetch is made.
     */
    private boolean bindRulesFromDb()
    {
        if(locationId!=null && !locationId.equals(""))
        {
            EntertainerDatabaseHandler.init(context);
            List<ModelCheersRule> cheersList = (List<ModelCheersRule>) EntertainerDatabaseHandler.getRecordsByColumn(ModelCheersRule.class, ModelCheersRule.getLocationColumnName(), Long.valueOf(locationId));
            if (cheersList != null && cheersList.size() > 0)
            {
                cheersRule = cheersList.get(0);
                // Underlines the licence term in the legal text, trying the localised string first
                // and then the English one; otherwise the text is shown plain.
                if(cheersRule.getMessage_for_legal_terms() != null && cheersRule.getMessage_for_legal_terms().contains(context.getResources().getString(R.string.end_user_licence)))
                {
                    warningText.setText(Html.fromHtml(cheersRule.getMessage_for_legal_terms().replace(context.getResources().getString(R.string.end_user_licence), String.format("<u>%s</u>", context.getResources().getString(R.string.end_user_licence)))));
                }
                else if(cheersRule.getMessage_for_legal_terms() != null && cheersRule.getMessage_for_legal_terms().contains(context.getResources().getString(R.string.end_user_licence_en)))
                {
                    warningText.setText(Html.fromHtml(cheersRule.getMessage_for_legal_terms().replace(context.getResources().getString(R.string.end_user_licence_en), String.format("<u>%s</u>", context.getResources().getString(R.string.end_user_licence_en)))));
                }
                else if(cheersRule.getMessage_for_legal_terms() != null)
                {
                    warningText.setText(cheersRule.getMessage_for_legal_terms());
                }

                if (cheersRule.getRedemption_confirm_message() != null && cheersRule.getConsent_confirmation_message() != null)
                {
                    // The DD/MM/YYYY placeholder is swapped for the saved birth date, which is
                    // also parsed so the picker opens on it, or for the localised placeholder
                    // text, which then becomes the clickable part.
                    if(cheersRule.getConsent_confirmation_message().contains("DD/MM/YYYY"))
                    {
                        String date = SessionPrefs.getDateOfBirth(context);
                        if (date!=null && !date.equals(""))
                        {
                            this.selectedDate = date;
                            parseSelectedDate();
                            dateText.setText(buildClickableDate(cheersRule.getConsent_confirmation_message().replace("DD/MM/YYYY", date), date));
                        }
                        else
                        {
                            dateText.setText(buildClickableDate(cheersRule.getConsent_confirmation_message().replace("DD/MM/YYYY", context.getResources().getString(R.string.dd_mm_yyyy)), context.getResources().getString(R.string.dd_mm_yyyy)));
                        }

                    }
                    else
                    {
                        dateText.setText(cheersRule.getConsent_confirmation_message());
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            this.dismiss();
            return true;//dismissing is also form of succed resolution of binding
        }
    }

    /**
     * Both formats use Locale.ENGLISH so digits and parsing do not change with device locale.
     */
    private void initViews()
    {
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        findViewById(R.id.btn_submit_cheers).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        dateText = findViewById(R.id.tv_cheers_date);
        // Without LinkMovementMethod the ClickableSpan built in buildClickableDate would not
        // receive taps.
        dateText.setMovementMethod(LinkMovementMethod.getInstance());
        warningText = findViewById(R.id.tv_cheers_warning_message);
        warningText.setOnClickListener(this);
        acceptCheckBox = findViewById(R.id.checkbox_accept_cheers);
    }

    /**
     * Fills the year, month and day fields from selectedDate so the picker opens on it; on a parse
     * failure they keep their earlier values.
     */
    private void parseSelectedDate()
    {
        if(selectedDate!=null && displayDateFormat!=null)
        {
            try
            {
                Date date = displayDateFormat.parse(selectedDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showDatePicker()
    {
        if (selectedYear == -1)
        {
            Calendar calendar = Calendar.getInstance();
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The picker takes day, zero-based month and year in that order, and returns them the same
        // way to onDateSet.
        datePickerDialog = new DatePickerDialog2(context, selectedDay, selectedMonth, selectedYear, new DatePickerDialog2.DateSetListener()
        {
            @Override
            public void onDateSet(int day, int month, int year)
            {
                // Month comes back zero-based, hence month + 1. Example: day 5, month 2, year 1990
                // gives "05/03/1990".
                selectedDate = String.format(Locale.ENGLISH,"%02d/%02d/%04d", day, month + 1, year);
                if(cheersRule!=null && cheersRule.getRedemption_confirm_message()!=null && cheersRule.getConsent_confirmation_message().contains("DD/MM/YYYY"))
                {
                    dateText.setText(buildClickableDate(cheersRule.getConsent_confirmation_message().replace("DD/MM/YYYY", selectedDate), selectedDate));
                }
                else if(cheersRule!=null && cheersRule.getRedemption_confirm_message()!=null)
                {
                    // When the consent text has no placeholder, the chosen date is appended after
                    // it instead.
                    dateText.setText(buildClickableDate(String.format("%s %s", cheersRule.getConsent_confirmation_message(), selectedDate), selectedDate));
                }
                selectedYear = year;
                selectedMonth = month;
                selectedDay = day;
            }
        });
        datePickerDialog.show();
    }

    /**
     * Closes an open date picker first so it does not outlive this dialog.
     */
    @Override
    public void dismiss()
    {
        if (datePickerDialog != null && datePickerDialog.isShowing())
        {
            datePickerDialog.dismiss();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_submit_cheers)
        {
            // Both the checkbox and the age check must pass; otherwise the rule's age restriction
            // message is shown, or a generic required-fields message when there is no rule or
            // message.
            if(acceptCheckBox.isChecked() && isAgeRestricted())
            {
                if(listener!=null)
                {
                    listener.onAccept();
                }
                this.dismiss();
            }
            else
            {
                if(cheersRule!=null && cheersRule.getAge_restriction_message()!=null)
                {
                    new MessageDialog(context, cheersRule.getAge_restriction_message()).show();
                }
                else
                {
                    new MessageDialog(context,context.getResources().getString(R.string.please_fill_required_fields)).show();
                }
            }
        }
        else if (v.getId() == R.id.tv_cheers_date)
        {
            showDatePicker();
        }
        else if (v.getId() == R.id.tv_cheers_warning_message)
        {
            // Tapping the legal text opens the licence page in a web popup.
            WebPopupDialog cheersWeb = new WebPopupDialog(context);
            cheersWeb.setCanceledOnTouchOutside(true);
            cheersWeb.setHeaderText(context.getResources().getString(R.string.end_user_licence));
            cheersWeb.loadPage(ApiUrls.getEulaUrl());
            cheersWeb.show();

        }
        else if (v.getId() == R.id.iv_close)
        {
            // Closing uses cancel(), not the submit path, so the listener is not called.
            AppHelper.hideKeyboardFromContext(getContext());
            cancel();
        }

    }

    @Override
    public void show()
    {
        super.show();
        // Content is loaded after super.show() so the dialog is already on screen when a fetch
        // shows the loading dialog or a failure dismisses it.
        loadContent();
    }

    private void fetchCheersConfig()
    {
        ApiRequests.loadCheersConfig(new ApiCallback()
        {
            @Override
            public void requestCompleted(Object responce)
            {
                try
                {
                    // A response of another type throws here and is caught, so nothing is saved
                    // and the loading dialog is still dismissed.
                    ModelCheersConfigApiResponce cheersRules = (ModelCheersConfigApiResponce) responce;
                    saveCheersRules(cheersRules);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce)
            {
                super.requestEndedWithErrorResponce(errorResponce);
                if (loadingDialog != null)
                {
                    loadingDialog.dismiss();
                }
                // A failed request leaves no rule to show, so the dialog closes.
                CheersAcceptDialog.this.dismiss();
            }

            @Override
            public void requestStarted()
            {
                // The loading dialog is created per request and kept in the field so both
                // completion paths can dismiss it.
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                super.requestStarted();
            }
        });
    }

    /**
     * Reads the database first and only calls the API when no rule exists for this location.
     */
    private void loadContent()
    {
        if(!bindRulesFromDb())
        {
            fetchCheersConfig();
        }
    }

    public interface CheersAcceptListener
    {
        void onAccept();
    }

}
