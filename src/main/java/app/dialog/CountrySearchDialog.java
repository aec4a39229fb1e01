/*
 * Bottom-sliding dialog that lists countries with a search box, filters them by name and reports a
 * country as soon as a row is tapped. The adapter's list is swapped between the full countries
 * list and a filtered copy: the search icon or the keyboard's search action runs filterCountries,
 * and clearing the box restores the full list. Row taps resolve the position against the adapter's
 * current list, so a filtered view still yields the tapped country. The listener is called first,
 * and then the dialog cancels itself.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.CountryFlagAdapter;
import app.data.lookup.AppHelper;

import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

public class CountrySearchDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CountryFlagAdapter adapter;
    private ListView listView;
    private Button cancelButton, doneButton;
    private ArrayList<CountryItemModel> countries;
    private CountryPickListener listener;
    /**
     * Set by onItemClick; -1 means no row has been tapped.
     */
    private int selectedIndex = -1;
    private EditText searchEditText;
    private ImageView searchIcon;

    public interface CountryPickListener {
        void onCountryPicked(CountryItemModel countryItemModel);
    }

    public CountrySearchDialog(Context context, String title, ArrayList<CountryItemModel> countries, String defaultCountry,
                               CountryPickListener countryPickListener) {
        super(context, R.style.dialog_style_animation_bottom_to_up);
        setContentView(R.layout.layout_dialog_country_selection);
        this.countries = countries;
        initViews();
        this.listener = countryPickListener;
        searchEditText = (EditText) findViewById(R.id.etSearch);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action filters; returning true consumes it, and other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterCountries();
                    return true;
                }
                return false;
            }
        });
        searchIcon = (ImageView) findViewById(R.id.ivSearch);
        searchIcon.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box, or leaving only spaces, restores the full list at once; typing
                // other text does not filter until search is triggered.
                if (TextUtils.isEmpty(searchEditText.getText().toString().trim()))
                    adapter.setCountries(countries);
            }
        });
        selectCountry(defaultCountry, countries);
    }

    private void filterCountries() {
        // The keyboard is hidden before the list changes so the results are not covered.
        AppHelper.hideKeyboardFromContext(AppClass.getAppContext());
        // The highlight is cleared because positions in the new list no longer match the old ones.
        adapter.setSelectedPosition(-1);
        if (!searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
            ArrayList<CountryItemModel> filteredList = new ArrayList<>();
            if (countries.size() > 0) {
                for (CountryItemModel countryItemModel : countries) {
                    // Case-insensitive substring match of the name against the trimmed query; for
                    // example " AN " becomes "an" and matches "Canada" and "Japan".
                    if (countryItemModel.getName().toLowerCase().contains(searchEditText.getText().toString().toLowerCase().trim())) {
                        filteredList.add(countryItemModel);
                    }
                }
            }
            // No matches give an empty list, not the full one.
            adapter.setCountries(filteredList);
        } else {
            adapter.setCountries(countries);
        }
    }

    /**
     * Receives the full list, so the highlighted position is a position in that list.
     */
    private void selectCountry(String id, ArrayList<CountryItemModel> countries) {
        try {
            // A null default code throws here, and the empty catch leaves nothing highlighted.
            id = id.trim();
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getShortname().equals(id)) {
                    adapter.setSelectedPosition(i);
                    listView.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    private void initViews() {
        adapter = new CountryFlagAdapter(getContext());
        if (countries != null) {
            adapter.setCountries(countries);
        }
        listView = (ListView) findViewById(R.id.listview_countries);
        listView.setAdapter(adapter);
        // Row taps are the way a country is chosen; they both record and report the choice.
        listView.setOnItemClickListener(this);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onClick(View v) {
        if (v == doneButton) {
            try {
                if (listener != null && selectedIndex != -1) {
                    listener.onCountryPicked(countries.get(selectedIndex));
                }
                cancel();
            } catch (Exception e) {
                e.printStackTrace();
                cancel();
            }

        } else if (v == cancelButton) {
            cancel();
        }
        else if(v==searchIcon){
            // The search icon runs the same filter as the keyboard's search action.
            filterCountries();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        selectedIndex = position;
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
        if (listener != null && selectedIndex != -1) {

            // Reads from the adapter's list, which after a search is the filtered copy rather than
            // countries, so the position matches what was on screen.
            listener.onCountryPicked(adapter.getCountries().get(selectedIndex));
        }
        // Cancels whether or not a listener is set.
        cancel();
    }

}
