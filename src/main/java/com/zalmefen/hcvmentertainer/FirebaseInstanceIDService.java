/*
 * Handles token refreshes from the instance-ID service: it reads the current Firebase token and
 * registers it with both the Appboy helper and the server token registrar.
 */
package com.zalmefen.hcvmentertainer;

import callbacks.EngagementCallback;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import appboy.AppboyHelper;

import engagement.ServerTokenRegistrar;

import org.json.JSONObject;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        StringBuilder sb = new StringBuilder();
        sb.append("Refreshed token: ");
        sb.append(token);
        AppboyHelper.registerPushMessages(token);
        // All three callbacks are empty, so a failed server registration is neither retried nor
        // reported.
        ServerTokenRegistrar.registerToken(token, new EngagementCallback() {
            public void onSuccess(JSONObject jSONObject) {
            }

            public void onError(String str) {
            }

            public void onComplete() {
            }
        });
    }
}
