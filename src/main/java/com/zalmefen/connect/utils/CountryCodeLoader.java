/*
 * Loads the country dialling list from the raw JSON resource countries_codes as soon as the object
 * is constructed. A TaskThread first runs onPreRun, which reads the file, parses it with Gson and
 * narrows it to the codes named in the "otp_enabled_country_codes" preference. onDoneWithResult
 * must run after onPreRun, because it delivers the list kept in the anonymous callback's field.
 * When loading fails, that field stays null and the listener is not called.
 */
package com.zalmefen.connect.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zalmefen.connect.models.CountryCodeItemModel;
import com.zalmefen.hcvmentertainer.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CountryCodeLoader {

    private OnCountryCodesLoadedListener listener;
    private Context context;

    public CountryCodeLoader(Context ctx, OnCountryCodesLoadedListener l) {
        this.listener = l;
        this.context = ctx;
        loadCountryCodes();
    }

    /**
     * Keeps enabled codes in the preference's order, each matching the first item whose code or
     * dial code equals it ignoring case. So "ae,44" yields the item coded "AE", then the one with
     * dial code "44". Entries are not trimmed, and a code listed twice adds its item twice. If
     * nothing matches, or the preference is missing so that splitting null throws, the full list
     * is returned.
     */
    private List<CountryCodeItemModel> filterCountryCodes(List<CountryCodeItemModel> list) {
        try {
            String codes = AppPrefs.getString(context, "otp_enabled_country_codes");
            String[] enabledCodes = codes.split(",");
            List<CountryCodeItemModel> filterList = new ArrayList<>();
            for (String code : enabledCodes) {
                for (CountryCodeItemModel item : list) {
                    if (code.equalsIgnoreCase(item.getCode())
                            || code.equalsIgnoreCase(item.getDial_code())) {
                        filterList.add(item);
                        break;
                    }
                }
            }
            if (filterList.isEmpty())
                return list;
            return filterList;
        }catch (Exception ex)
        {
            return list;
        }
    }

    private void loadCountryCodes() {
        new TaskThread(context, null, new TaskCallbacks() {
            List<CountryCodeItemModel> countryCodes;

            @Override
            public void onPreRun(Context context) {
                try {
                    // try to read countries codes from a file
                    StringBuilder builder = new StringBuilder();
                    try (InputStream is = context.getResources().openRawResource(R.raw.countries_codes);
                         BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    }

                    CountryCodeItemModel.CountryCodesResponse rsp =
                            GsonInstrumentation.fromJson(new Gson(), builder.toString(), CountryCodeItemModel.CountryCodesResponse.class);
                    // If reading or parsing throws, countryCodes stays null and onDoneWithResult
                    // skips the listener.
                    countryCodes = filterCountryCodes(rsp.getCountriesCodeList());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                super.onPreRun(context);
            }

            @Override
            public void onDoneWithResult(Context context, Object result) {
                // country codes loaded successfully
                if (countryCodes != null) {
                    if (listener != null) {
                        listener.onCountryCodesLoaded(countryCodes);
                    }
                }
                super.onDoneWithResult(context, result);
            }
        }).start();
    }

    public interface OnCountryCodesLoadedListener {
        void onCountryCodesLoaded(List<CountryCodeItemModel> countryCodes);
    }



}
