/*
 * List dialog over JSON objects, shown through CurrencyAdapter, that highlights the object whose
 * "id" string equals a default and returns the tapped object to a JsonSelectListener when Done is
 * pressed. Views are set up before the default is looked up, and selectedIndex carries a row tap
 * from onItemClick to the Done handler.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.CurrencyAdapter;

import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonCountryDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CurrencyAdapter adapter;
    private ListView listView;
    private Button cancelButton, doneButton;
    private ArrayList<JSONObject> countries;
    private JsonSelectListener listener;
    /**
     * Remains -1 until a row is tapped; the default highlight does not set it, so Done reports
     * nothing without a tap.
     */
    private int selectedIndex = -1;

    public interface JsonSelectListener{
        void onJsonSelected(JSONObject jsonObject);
    }

    public JsonCountryDialog(Context context , String title , ArrayList<JSONObject> countries ,String defaultCountry ,JsonSelectListener jsonSelectListener) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.layout_countries_popup);
        this.countries = countries;
        initViews();
        listener = jsonSelectListener;
        TextView titleText = (TextView) findViewById(R.id.textview_title);
        titleText.setVisibility(View.VISIBLE);
        // All colons are stripped, so "Country:" becomes "Country".
        titleText.setText(title.replace(":" , ""));
        selectCountry(defaultCountry);
    }

    private void selectCountry(String id){
        try{
            id = id.trim();
            for(int i =0; i<countries.size(); i++){
                // getString throws for an object without "id"; the catch prints it and ends the
                // search, so later objects are not checked.
                if(countries.get(i).getString("id").equals(id)){
                    adapter.setSelectedPosition(i);
                    listView.setSelection(i);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initViews(){
        // The adapter receives the list directly, so rows and countries share positions.
        adapter = new CurrencyAdapter(getContext() , countries);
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
            try {
                // If the listener throws, the exception is printed and the dialog is still cancelled.
                if(listener!=null&&selectedIndex!=-1){
                    // Indexes countries, the same list the adapter shows.
                    listener.onJsonSelected(countries.get(selectedIndex));
                }
                cancel();
            }catch (Exception e){
                e.printStackTrace();
                cancel();
            }

        }else if(v == cancelButton){
            // Closes without calling the listener.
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
