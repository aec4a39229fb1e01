/*
 * Shows a list of CountryItemModel entries in a dialog, highlights the one whose short name
 * matches a default code, and hands the tapped entry to a CountrySelectListener when Done is
 * pressed. The layout must be set before initViews looks up views, and initViews must run before
 * selectCountry, which uses the adapter and list view. selectedIndex carries a row tap from
 * onItemClick to the Done handler, which reads countries at that position.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.CountryPopupAdapter;

import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

public class CountryDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CountryPopupAdapter adapter;
    private ListView listView;
    private Button cancelButton, doneButton;
    private ArrayList<CountryItemModel> countries;
    private CountrySelectListener listener;
    /**
     * Stays -1 until a row is tapped; the default preselection does not set it, so Done reports
     * nothing until the user taps a row.
     */
    private int selectedIndex = -1;

    public interface CountrySelectListener{
        void onCountrySelected(CountryItemModel countryItemModel);
    }

    public CountryDialog(Context context , String title , ArrayList<CountryItemModel> countries ,String defaultCountry ,CountrySelectListener countrySelectListener) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.layout_countries_popup);
        this.countries = countries;
        initViews();
        listener = countrySelectListener;
        TextView titleText = (TextView) findViewById(R.id.textview_title);
        titleText.setVisibility(View.VISIBLE);
        // Every colon is removed, so a title of "Country:" shows as "Country".
        titleText.setText(title.replace(":" , ""));
        selectCountry(defaultCountry);
    }

    private void selectCountry(String id){
        // A null default code throws on trim, and the empty catch leaves no row highlighted.
        try{
            id = id.trim();
            for(int i =0; i<countries.size(); i++){
                // Exact, case-sensitive match on the short name; the first match wins.
                if(countries.get(i).getShortname().equals(id)){
                    adapter.setSelectedPosition(i);
                    // Scrolls the list so the preselected row is visible when the dialog opens.
                    listView.setSelection(i);
                    break;
                }
            }
        }catch (Exception e){
        }
    }

    private void initViews(){
        adapter = new CountryPopupAdapter(getContext());
        // A null list is not handed to the adapter; selectCountry then throws on size() and its
        // catch skips preselection.
        if(countries!=null) {
            adapter.setCountries(countries);
        }
        listView = (ListView) findViewById(R.id.listview_countries);
        listView.setAdapter(adapter);
        cancelButton = (Button)findViewById(R.id.btn_cancal);
        cancelButton.setOnClickListener(this);
        doneButton = (Button)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    public void showDialog(){
        show();
    }

    @Override
    public void onClick(View v) {
        if(v==doneButton){
            // If the listener throws, the exception is printed and the dialog is still cancelled.
            try {
                if(listener!=null&&selectedIndex!=-1){
                    // The position indexes countries, the same list the adapter was given, so it
                    // names the row the user tapped.
                    listener.onCountrySelected(countries.get(selectedIndex));
                }
                cancel();
            }catch (Exception e){
                e.printStackTrace();
                cancel();
            }

        }else if(v == cancelButton){
            cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        selectedIndex = position;
        if(adapter!=null){
            adapter.setSelectedPosition(position);
        }
    }

}
