/*
 * Fans out results sent to one shared ResultReceiver to every registered Receiver, each keyed by
 * an activity id string. addReceiver replaces any entry already held for the same id, then stores
 * the receiver, its class name for logging, and pushes the id onto a stack. removeReceiver drops
 * the receiver and its stack entry. onReceiveResult hands each result to every registered
 * receiver, and each receiver then filters by the id carried in the bundle.
 */
package com.valtero.texasholdem.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.LinkedList;
import java.util.Map;

/**
 * A {@link ResultReceiver} that delivers results to every {@link Receiver}
 * registered by {@link #addReceiver(Receiver, String)}. Receivers can be
 * removed with {@link #removeReceiver(String)} during lifecycle changes.
 */
public class DetachableResultReceiver extends ResultReceiver {
    /**
     * Ids with the newest first. Delivery never reads this list; it only mirrors the map's keys.
     */
    private LinkedList<String> receiverStack = new LinkedList<String>();
    private Map<String, Receiver> mReceivers = Maps.newHashMap();
    /**
     * Class names per id, read only by the log lines.
     */
    private Map<String, String> mReceiverNames = Maps.newHashMap();
    
    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Does nothing; receivers are removed through {@link #removeReceiver(String)}.
     */
    public void clearReceiver() {
    }

    /**
     * Does nothing; receivers are registered through {@link #addReceiver(Receiver, String)}.
     */
    public void setReceiver(Receiver receiver) {
    }

    /**
     * Register a {@link Receiver} to receive any future results with tag.
     */
    public void addReceiver(Receiver receiver, String activityId) {
        // The receiver must be an Activity, or this cast throws ClassCastException.
        Log.d("Receiver", "Add : " + ((Activity) receiver).getLocalClassName()  + " - " + activityId);
        // Removing first keeps one entry per id, so adding the same id again replaces the receiver
        // and moves the id to the front instead of duplicating it.
        removeReceiver(activityId);
        mReceiverNames.put(activityId, ((Activity) receiver).getLocalClassName());
        mReceivers.put(activityId, receiver);
        receiverStack.addFirst(activityId);
    }

    /**
     * Removes  {@link Receiver} to receive any future results with tag.
     */
    public void removeReceiver(String activityId) {
        // Unknown ids are ignored, so a second call, or a call before addReceiver, does nothing.
        if (mReceivers.containsKey(activityId)) {
            Log.d("detachable receiver", "remove - " + mReceiverNames.get(activityId) + " : " + activityId);
            mReceivers.remove(activityId);
            receiverStack.remove(activityId);
        }
    }

    /**
     * Interface definition for a callback to be invoked when a result is reported to this {@link ResultReceiver}.
     */
    public interface Receiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // With no receivers or a null bundle, the result is logged and discarded, so receivers
        // never get a null bundle.
        if (mReceivers.isEmpty() || resultData == null) {
            BLog.w(getClass(), "Dropping result on floor for code " + resultCode + ": " + (resultData != null ? resultData.toString(): ""));
            return;
        }
        String activityId = resultData.getString("com.valtero.nativeapp.service.EXTRA_STATUS_ID");
        Log.d("Receiver Count", "activityId - " + activityId);
        // Every receiver gets every result, in HashMap key order. A receiver must not add or
        // remove receivers inside this callback, or the iteration throws
        // ConcurrentModificationException.
        for (String id : mReceivers.keySet()) {
            Log.d("Receiver Count", "try receiver - " + mReceiverNames.get(id) + " : " + id);
            mReceivers.get(id).onReceiveResult(resultCode, resultData);
        }
    }
}
