package com.jalnovik.component.requestengine.request;

import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.requestengine.outbox.InvisibleBoxWrapper;
import com.jalnovik.component.requestengine.response.Response;
import com.qzone.proxy.feedcomponent.debug.TimePrinter;

/**
 * A request to the server: what it is for, who hears the outcome, how often it may be retried,
 * and the outbox wrapper that holds it while no one is logged in.
 */
public abstract class Request {
    private static final int RETRY_COUNT = 2;

    private final int what;
    private final QZoneServiceCallback listener;
    private int networkBrokenRetries;
    private InvisibleBoxWrapper wrapper;
    /**
     * Null until the network sets it, and deliverResponse reads it.
     */
    private Response response;
    public boolean mPrintTime;

    protected Request(int what, QZoneServiceCallback listener) {
        this.what = what;
        this.listener = listener;
    }

    public int getWhat() {
        return what;
    }

    public QZoneServiceCallback getResponseFinishedListener() {
        return listener;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * Defaults to 2; a subclass overriding this also changes isRetryable and the broken-network
     * limit.
     */
    public int getRetryInfoRetryCount() {
        return RETRY_COUNT;
    }

    public boolean isRetryable() {
        return getRetryInfoRetryCount() > 0;
    }

    /** Counts one more resend after a broken network; true while that stays within the retry count. */
    public boolean canNetworkBrokenRetry() {
        // Post-increment: with 2, the calls return true, true, then false, and the counter keeps
        // rising.
        return networkBrokenRetries++ < getRetryInfoRetryCount();
    }

    public boolean isWrapped() {
        return wrapper != null;
    }

    public InvisibleBoxWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(InvisibleBoxWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /** Called when the reply arrives; a monitored request logs the time since it was sent. */
    public void finish() {
        if (mPrintTime) {
            TimePrinter.print(false, "Monitored request finished " + this);
        }
    }
}
