package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 Callbacks that map to Thread lifecycle and messages sent
 from the thread
 */

public class TaskCallbacks {

    /**
     * called in the worker thread before onPrepare()
     */
    public void onPreRun(Context context) {

    }

    /**
     * called in the worker thread before onExecute()
     */
    public void onPrepare(Context context, Object payload) {

    }

    /**
     * in thread
     */
    public void onExecute(Context context, Object msgPayload, Handler handler) {

    }

    /**
     * called on the handler's thread
     */
    public void onDone(Context context) {

    }

    /**
     * called on the handler's thread
     */
    public void onDoneWithResult(Context context, Object payload) {

    }

    /**
     * called on the handler's thread
     */
    public void onStarted(Context context) {

    }

    /**
     * called on the handler's thread
     */
    public void onStartedWithInput(Context context, Object payload) {

    }


    /**
     * Gets every message whose what is neither 0 nor 1, meaning the ones a task posts itself
     * through the handler given to onExecute. All methods here are empty defaults, so override
     * only what is needed.
     */
    public void onMessage(Context context, Message msg) {

    }


}
