/*
 * Thread that, once started, reads the current Firebase Instance ID token and logs it. It then
 * registers the token both through AppboyHelper.registerPushMessages and through
 * ServerTokenRegistrar.registerToken. The registration callbacks take no action. Any exception is
 * printed and ends the thread.
 */
package com.zalmefen.connect.utils;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

import appboy.AppboyHelper;
import callbacks.EngagementCallback;
import engagement.ServerTokenRegistrar;

public class TokenRegistrar extends Thread {

    public TokenRegistrar(Context ctx){

    }

    @Override
    public void run() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Logger.logVerbose("Token:" + token);
            AppboyHelper.registerPushMessages(token);
            ServerTokenRegistrar.registerToken(token, new EngagementCallback() {
                @Override
                public void onSuccess(JSONObject responce) {

                }

                @Override
                public void onError(String result) {

                }

                @Override
                public void onComplete() {

                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
