/*
 * Loads the user profile on a worker thread and reports through TaskCallbacks on the thread that
 * built the object. run posts message 0 (onStarted) and starts the request, and the response's
 * data comes back as message 1. The handler saves that data with SessionPrefs before calling
 * onDone. A null response, or data that is not a profile, skips the save and only calls onDone.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.data.lookup.SessionPrefs;
import com.zalmefen.connect.models.ModelUserProfileResponce;

public class ProfileFetchThread extends Thread {

    private Context context;
    private Handler handler;
    private TaskCallbacks callbacks;

    public ProfileFetchThread(Context context, TaskCallbacks callbacks) {
        // Handler(Callback) uses the constructing thread's Looper, which must exist.
        handler = new Handler(new ProfileFetchThread.ProfileMessageHandler());
        this.context = context;
        this.callbacks = callbacks;
    }

    private void fetchProfile() {
        Logger.logWarning("doProfileCall");
        // perform profile call
        ApiRequests.loadUserProfile(new ApiCallback() {
            @Override
            public void requestCompleted(Object payload) {
                if (payload != null) {
                    ModelUserProfileResponce responce = (ModelUserProfileResponce) payload;
                    if (handler != null) {
                        Message message = new Message();
                        // getData may be null; the handler then finds no profile object and treats
                        // the message as a plain done signal.
                        message.obj = responce.getData();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /**
     * onStarted is queued before the request is made, so it is handled ahead of the done message.
     */
    public void run() {
        handler.sendEmptyMessage(0);
        fetchProfile();
    }

    private class ProfileMessageHandler implements Handler.Callback {
        public boolean handleMessage(Message msg) {
            // The profile check comes before the what check, because a message carrying a profile
            // also has a what value.
            if (msg.obj != null && msg.obj instanceof ModelUserProfileResponce.ModelUserProfile) {
                ModelUserProfileResponce.ModelUserProfile user_profile = (ModelUserProfileResponce.ModelUserProfile) msg.obj;
                SessionPrefs.saveUserProfile(user_profile, context);
                if (callbacks != null) {
                    callbacks.onDone(context);
                }
            } else if (msg.what == 0 && callbacks != null) {
                callbacks.onStarted(context);
            } else if (callbacks != null) {
                callbacks.onDone(context);
            }
            return true;
        }
    }
}
