/*
 * Loads the country list from the raw JSON resource country as soon as the object is constructed,
 * sorts it by position and reports it to the listener. When the file yields no list, it falls back
 * to ApiRequests.loadCountries. The TaskThread callbacks share the countries field: onPreRun fills
 * it, and onDoneWithResult, which must run afterwards, either delivers it or starts the API
 * request. While loading, the full name of the user's country of residence is also saved to
 * SessionPrefs.
 */
package com.zalmefen.connect.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelCountriesApiResponce;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.data.lookup.SessionPrefs;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryLoader{
    private CountriesListener listener;
    private Context context;

    public CountryLoader(Context ctx, CountriesListener l) {
        this.listener = l;
        this.context = ctx;
        loadCountries();
    }

    private void loadCountries() {
        new TaskThread(context, null, new TaskCallbacks() {
            ArrayList<CountryItemModel> countries;

            private void sortCountries() {
                // Sorts by ascending position. Collections.sort is stable, so countries with equal
                // positions keep their order from the file.
                Collections.sort(this.countries, new Comparator<CountryItemModel>() {
                    @Override
                    public int compare(CountryItemModel lhs, CountryItemModel rhs) {
                        if (lhs.getPosition() > rhs.getPosition()) {
                            return 1;
                        } else if (lhs.getPosition() < rhs.getPosition()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }

            @Override
            public void onPreRun(Context context) {
                try {
                    // try to read countries from a file
                    InputStream is = context.getResources().openRawResource(R.raw.country);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder builder = new StringBuilder();

                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                    } finally {
                        // Closing the reader also closes the resource stream beneath it.
                        reader.close();
                    }

                    ModelCountriesApiResponce rsp = GsonInstrumentation.fromJson(new Gson(), builder.toString(), ModelCountriesApiResponce.class);
                    // Once this assignment succeeds, a later exception in this block, such as in
                    // the residence lookup, is swallowed and the file's list is still delivered.
                    countries = rsp.getData().getCountries();

                    if (countries != null) {
                        sortCountries();
                    }

                    // store the full name of the country of residence
                    String countryOfRes = SessionPrefs.getCountryOfResident(context);
                    // A null residence code throws into the silent catch below, and so does a null
                    // list, which then sends onDoneWithResult to the API. An empty code skips the
                    // lookup.
                    if (countryOfRes.length() > 0)
                    {
                        for (CountryItemModel countryItemModel:countries)
                        {
                            // Compares the short name ignoring case and saves only the first
                            // match's full name under "country_of_resident_name". With no match,
                            // nothing is written.
                            if (countryItemModel.getShortname().equalsIgnoreCase(countryOfRes))
                            {

                                SessionPrefs.putStoredString(context, "country_of_resident_name", countryItemModel.getName());
                                break;
                            }
                        }

                    }

                } catch (Exception ex) {
                }
                super.onPreRun(context);
            }

            @Override
            public void onDoneWithResult(Context context, Object result) {
                // countries loaded successfully
                if (countries != null) {
                    if (listener != null) {
                        listener.onCountriesLoaded(countries);
                    }
                } else {
                    fetchCountriesFromApi();
                }
                super.onDoneWithResult(context, result);
            }
        }).start();
    }

    /**
     * The API list is passed on unsorted, without the residence lookup, and may be null if the
     * response carries none. A failed cast or missing data is printed, and the listener is not
     * called.
     */
    protected void fetchCountriesFromApi() {
        // loading from API
        ApiRequests.loadCountries(new ApiCallback() {
            @Override
            public void requestCompleted(Object result) {
                try {
                    ModelCountriesApiResponce rsp = (ModelCountriesApiResponce) result;
                    ArrayList<CountryItemModel> countries = rsp.getData().getCountries();
                    if (listener != null) {
                        listener.onCountriesLoaded(countries);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public interface CountriesListener {
        void onCountriesLoaded(List<CountryItemModel> countries);
    }
}
