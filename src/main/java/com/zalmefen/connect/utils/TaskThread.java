/*
 * Worker thread that runs a TaskCallbacks's work hooks on itself and reports start, finish and
 * custom messages on the thread that created it. run posts message 0, calls onPreRun, onPrepare
 * and onExecute, then posts message 1. The handler maps 0 to both started callbacks, 1 to both
 * done callbacks and any other value to onMessage.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Thread with control over its lifecycle
 * with payload
 * and receiving messages from threads
 */


public class TaskThread extends Thread {

    private Context context;
    /**
     * The same object goes to onPrepare, onExecute and both handler callbacks, so a result reaches
     * onDoneWithResult only by changing this object's contents.
     */
    private Object payload;
    private Handler handler;
    private TaskCallbacks callbacks;

    public TaskThread(Context context, TaskCallbacks callbacks) {
        handler = new Handler(new TaskMessageHandler());
        this.context = context;
        this.callbacks = callbacks;
    }

    public TaskThread(Context context, Object payload, TaskCallbacks callbacks) {
        this(context, callbacks);
        this.payload = payload;
    }

    /**
     * do in background
     */
    public void run() {
        handler.sendEmptyMessage(0);
        callbacks.onPreRun(context);
        callbacks.onPrepare(context, payload);
        // Messages onExecute sends through this handler without delay are queued before message 1,
        // so onMessage sees them before onDone.
        callbacks.onExecute(context, payload, handler);
        handler.sendEmptyMessage(1);
    }

    /**
     * Handles messages from the thread
     */
    private class TaskMessageHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                Logger.logInfo("Started:", "=" + msg.what);
                callbacks.onStarted(context);
                callbacks.onStartedWithInput(context, payload);
            } else if (msg.what == 1) {
                Logger.logInfo("Done:", "=" + msg.what);
                callbacks.onDone(context);
                callbacks.onDoneWithResult(context, payload);
            } else {
                callbacks.onMessage(context, msg);
            }
            return true;
        }
    }


}
