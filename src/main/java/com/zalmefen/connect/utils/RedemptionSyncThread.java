/*
 * Uploads redemption values stored in the local database and, when the server confirms, reconciles
 * the local table with the codes it returns. run posts message 0 (onStarted), reads and posts the
 * stored values, and then posts message 1 (onDone) as soon as syncRedemptionCodes returns, without
 * waiting for the response callback. The end of the server sync is signalled separately by a local
 * update broadcast sent from that callback, both on success and on any parse or database failure.
 * With no stored values no request or broadcast happens, but onDone still fires.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import analytics.ApiCallback;
import analytics.ApiRequests;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.hcvmentertainer.AppClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedemptionSyncThread extends Thread {

    private Context context;
    private Handler handler;
    private TaskCallbacks callbacks;
    /**
     * Filled only when the table has rows whose first element is a ModelRedeemptionValues;
     * otherwise it stays null and no request is made.
     */
    private List<ModelRedeemptionValues> redemptionValues;


    public RedemptionSyncThread(Context context, TaskCallbacks callbacks) {
        handler = new Handler(new RedemptionSyncThread.SyncMessageHandler());
        this.context = context;
        this.callbacks = callbacks;
        Logger.logWarning("Sync Call");

    }

    private void syncRedemptionCodes() {
        EntertainerDatabaseHandler.init(AppClass.getAppContext());
        List values = EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class);
        // load locally stored redemption values
        if (values != null && values.size() > 0 && values.get(0) instanceof ModelRedeemptionValues) {
            redemptionValues = (List<ModelRedeemptionValues>) EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class);
        }
        if (redemptionValues != null && redemptionValues.size() > 0) {
            // hit backend
            ApiRequests.postRedemptionValues(redemptionValues, new ApiCallback() {
                @Override
                public void requestCompleted(String responce) {
                    try {
                        JSONObject wrapper = new JSONObject(responce);
                        // Any other success value ends the callback without syncing or
                        // broadcasting.
                        if (wrapper.getString("success").equals("true")) {
                            EntertainerDatabaseHandler.init(AppClass.getAppContext());
                            // collect the redemption codes returned by the backend,
                            // either as an array or as an object keyed "0", "1", ...
                            List<String> in_db_records = new ArrayList<>();
                            if (wrapper.getJSONObject("data").get("redemption_codes") instanceof JSONArray) {
                                JSONArray in_db_records2 = (JSONArray) wrapper.getJSONObject("data").get("redemption_codes");
                                for (int i = 0; i < in_db_records2.length(); i++) {
                                    in_db_records.add(in_db_records2.getString(i));
                                }
                            } else {
                                if (wrapper.getJSONObject("data").get("redemption_codes") instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) wrapper.getJSONObject("data").get("redemption_codes");
                                    // Keys are read in order from "0" while they exist, and size
                                    // grows by one per key found, so the loop stops at the first
                                    // gap. Example: with keys 0, 1 and 3, i=0 and i=1 are found,
                                    // i=2 is missing and the loop ends at size 3, so the value
                                    // under 3 is not collected.
                                    for (int i = 0, size = 1; i < size; i++) {
                                        if (jsonObject.has("" + i)) {
                                            size++;
                                            in_db_records.add(jsonObject.getString("" + i));
                                        }
                                    }
                                }
                            }
                            // Runs even when the list is empty, for example when redemption_codes
                            // is neither an array nor an object.
                            EntertainerDatabaseHandler.syncRecords(ModelRedeemptionValues.class, ModelRedeemptionValues.getRefNoColumnName(), in_db_records);
                            Intent intent = new Intent("com.zalmefen.hcvmentertainer.merchent.update");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


                        }
                    } catch (Exception e) {
                        // The update broadcast is sent here too, so listeners refresh even when
                        // parsing or the sync fails; a failure of the broadcast itself is only
                        // logged.
                        try {
                            Intent intent = new Intent("com.zalmefen.hcvmentertainer.merchent.update");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        e.printStackTrace();
                    }
                }

                @Override
                public void requestEndedWithError(VolleyError error) {

                }

                @Override
                public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                    Logger.logWarning("hitRedeemtionSyncApi" + responce);
                    super.requestEndedWithErrorResponce(responce);


                }
            });
        }
    }

    public void run() {
        handler.sendEmptyMessage(0);
        syncRedemptionCodes();
        // Posted right after syncRedemptionCodes returns, so onDone does not mean the server has
        // answered.
        handler.sendEmptyMessage(1);
    }

    private class SyncMessageHandler implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            if (msg.what == 0 && callbacks != null) {
                callbacks.onStarted(context);
            } else if (callbacks != null) {
                callbacks.onDone(context);
            }
            return true;
        }
    }
}
