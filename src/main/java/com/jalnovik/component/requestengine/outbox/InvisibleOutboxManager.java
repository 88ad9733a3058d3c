package com.jalnovik.component.requestengine.outbox;

import com.jalnovik.component.requestengine.network.WNSNetwork;
import com.jalnovik.component.requestengine.request.Request;
import com.jalnovik.utils.log.QZLog;

import java.util.ArrayList;

/**
 * Parks requests that could not be sent while logged out, unseen by the user, and sends them again
 * after a login.
 */
public class InvisibleOutboxManager {
    private static final String TAG = "InvisibleOutboxManager";
    private static InvisibleOutboxManager sInstance;

    private final ArrayList<InvisibleBoxWrapper> box = new ArrayList<InvisibleBoxWrapper>();

    public static synchronized InvisibleOutboxManager getInstance() {
        if (sInstance == null) {
            sInstance = new InvisibleOutboxManager();
        }
        return sInstance;
    }

    /**
     * Each park makes a new wrapper, which replaces any earlier one on the request.
     */
    public synchronized void addRequest(Request request, int resendTimes) {
        InvisibleBoxWrapper wrapper = new InvisibleBoxWrapper(request, resendTimes);
        wrapper.inInVisibleBox = true;
        box.add(wrapper);
        QZLog.i(TAG, "park " + request);
    }

    public synchronized void remove(InvisibleBoxWrapper wrapper) {
        box.remove(wrapper);
        wrapper.inInVisibleBox = false;
    }

    /** Sends every parked request again; one with no resends left leaves the box first. */
    public void resendAll() {
        ArrayList<InvisibleBoxWrapper> wrappers;
        synchronized (this) {
            // Works on a copy, so entries can be added or removed while the sends below run.
            wrappers = new ArrayList<InvisibleBoxWrapper>(box);
            for (InvisibleBoxWrapper wrapper : wrappers) {
                // A wrapper counted down to 0 leaves the box but is still sent below; one parked
                // with 2 is resent twice.
                if (--wrapper.resendTimes <= 0) {
                    remove(wrapper);
                }
            }
        }
        // The sends run outside the lock, so a slow send does not block parking or removal.
        for (InvisibleBoxWrapper wrapper : wrappers) {
            QZLog.i(TAG, "resend " + wrapper.request);
            WNSNetwork.getInstance().sendRequest(wrapper.request);
        }
    }
}
