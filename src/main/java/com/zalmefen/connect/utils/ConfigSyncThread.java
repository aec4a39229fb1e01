/*
 * Runs a configuration request and stores what it returns for the rest of the app. run posts
 * message 0, which the handler turns into onStarted, and then starts the config call. When that
 * request completes, its callback writes each config value into AppPrefs, using an AppFlags
 * default when a value is missing. It then saves the customer profile, may show a dialog of
 * pending offers, and posts message 1 so the handler calls onDone. The handler is bound to the
 * Looper of the thread that constructs this object, so both callbacks run there and not on this
 * worker thread.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import analytics.ApiCallback;
import analytics.ApiRequests;
import config.AppFlags;
import app.dialog.SharedOffersDialog;
import engagement.EngagementSdk;
import app.data.lookup.SessionPrefs;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelUserProfileResponce;
import com.zalmefen.hcvmentertainer.AppClass;

import java.util.List;

public class ConfigSyncThread extends Thread {

    private Context context;
    private Handler handler;
    private TaskCallbacks callbacks;
    /**
     * Offers dialog last opened by showPendingOffers, kept so that a second one is not opened
     * while this one is still visible.
     */
    private SharedOffersDialog dialog;


    public ConfigSyncThread(Context context, TaskCallbacks callbacks) {
        // Handler(Callback) binds to the constructing thread's Looper, so the constructor must be
        // called on a thread that has one, usually the main thread.
        handler = new Handler(new ConfigSyncThread.ConfigMessageHandler());
        this.context = context;
        this.callbacks = callbacks;
    }

    private void  fetchConfig() {
        Logger.logWarning("hitCheckCongiguration");
        // perform configuration call
        ApiRequests.loadConfig(new ApiCallback() {
            @Override
            public void requestCompleted(Object payload) {
                try {
                    // The cast sits inside the try, so a payload of another type ends in the catch
                    // and still reaches the message 1 post below.
                    ModelConfigApiResult load = (ModelConfigApiResult) payload;
                    if (load != null && load.getData() != null) {
                        // save these values locally.
                        if (load.getData().getConfig()!=null){
                            saveConfig(load.getData().getConfig());

                            // The cart link is written only when present and has no fallback, so a
                            // load without it does not touch the stored value.
                            if(load.getData().getConfig().getCartUrl() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "key_cart_link", load.getData().getConfig().getCartUrl());
                            }

                            // Each flag below follows the same rule: the server value when
                            // non-null, otherwise the AppFlags default converted with toString, so
                            // the key is written on every load that has a config block.
                            if(load.getData().getConfig().getLiveChatEnabled() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "is_live_chat_enabled", load.getData().getConfig().getLiveChatEnabled());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "is_live_chat_enabled", AppFlags.liveChatEnabled.toString());
                            }

                            if(load.getData().getConfig().getGetawaysEnable() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "is_getaways_enable", load.getData().getConfig().getGetawaysEnable());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "is_getaways_enable", AppFlags.getawaysEnabled.toString());
                            }

                            if(load.getData().getConfig().getIsSp() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "is_ssl_pining_enable", load.getData().getConfig().getIsSp());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "is_ssl_pining_enable", AppFlags.sslPinningEnabled.toString());
                            }

                            // Demographics form related other Config keys
                            if(load.getData().getConfig().getDemographicsEnabled() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "demographics_is_active", load.getData().getConfig().getDemographicsEnabled());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "demographics_is_active", AppFlags.demographicsActive.toString());
                            }

                            if(load.getData().getConfig().getDemographicsFormCancelable() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "demographics_form_cancelable", load.getData().getConfig().getDemographicsFormCancelable());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "demographics_form_cancelable", AppFlags.demographicsFormCancelable.toString());
                            }
                            if(load.getData().getConfig().getDemographicsScreenLocations() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "demographics_screen_locations", load.getData().getConfig().getDemographicsScreenLocations());
                            }else{
                                // Unlike the other keys, a missing screen-locations value is
                                // passed as null instead of a default.
                                AppPrefs.putString2(AppClass.getAppContext(), "demographics_screen_locations", null);
                            }
                            // Captcha verification Config keys
                            if(load.getData().getConfig().getIsCaptchaVerification() != null) {
                                AppPrefs.putString2(AppClass.getAppContext(), "is_captcha_verification_enable", load.getData().getConfig().getIsCaptchaVerification());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "is_captcha_verification_enable", AppFlags.captchaVerificationEnabled.toString());
                            }

                            // Null and empty strings both fall back to the fixed default list, so
                            // an empty string from the server is never stored.
                            if(load.getData().getConfig().getOtpEnabledCountryCodes() != null && !load.getData().getConfig().getOtpEnabledCountryCodes().isEmpty()) {
                                AppPrefs.putString2(AppClass.getAppContext(), "otp_enabled_country_codes", load.getData().getConfig().getOtpEnabledCountryCodes());
                            }else{
                                AppPrefs.putString2(AppClass.getAppContext(), "otp_enabled_country_codes", "SA,AE,BH");
                            }

                        }

                        // Customer and pending offers are handled even when the config block is
                        // null, as long as data itself is present.
                        if (load.getData().getCustomer()!=null){
                            saveUserProfile(load.getData().getCustomer());
                        }
                        if (load.getData().getOffer_pinging_pending()!=null){
                            showPendingOffers(load.getData().getOffer_pinging_pending());
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted after the try/catch, so onDone follows every completed request, including
                // ones with null data or a failed cast or write; it does depend on
                // requestCompleted being called at all.
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void saveConfig(ModelConfigApiResult.ModelConfigItem config) {
        if (config!=null){
            ConfigPrefs.saveConfig(AppClass.getAppContext(),config);
        }
    }

    private void showPendingOffers(List<ModelConfigApiResult.ModelEntryObject> offerList) {
        // While the previous dialog is still showing, new pending offers are ignored rather than
        // stacked.
        if (dialog!=null && dialog.isShowing()){

        }else{
            if (offerList!=null && offerList.size()>0){
                // The dialog needs a live activity from EngagementSdk; if there is none or it is
                // finishing, the offers from this load are not shown.
                if (EngagementSdk.getInstance()!=null && EngagementSdk.getInstance().getActivityRef()!=null && EngagementSdk.getInstance().getActivity()!=null && !EngagementSdk.getInstance().getActivity().isFinishing()){
                    dialog = new SharedOffersDialog(EngagementSdk.getInstance().getActivity(),offerList);
                    dialog.show();
                }
            }
        }
    }

    private void saveUserProfile(ModelUserProfileResponce.ModelUserProfile user_profile) {
        if (user_profile!=null){
            SessionPrefs.saveUserProfile(user_profile,AppClass.getAppContext());
        }
    }

    /**
     * Message 0 is queued before the request is made and message 1 only from its callback, so the
     * handler sees onStarted before onDone.
     */
    public void run() {
        handler.sendEmptyMessage(0);
        fetchConfig();
    }

    private class ConfigMessageHandler implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            // A message carrying a profile is saved with the stored context and counts as done;
            // otherwise what 0 means started and any other value means done.
            if (msg.obj!=null && msg.obj instanceof ModelUserProfileResponce.ModelUserProfile){
                ModelUserProfileResponce.ModelUserProfile user_profile = (ModelUserProfileResponce.ModelUserProfile)msg.obj;
                SessionPrefs.saveUserProfile(user_profile,context);
                if (callbacks!=null){
                    callbacks.onDone(context);
                }
            }else if (msg.what==0 && callbacks!=null){
                callbacks.onStarted(context);
            }else if(callbacks!=null){
                callbacks.onDone(context);
            }
            return true;
        }
    }
}
