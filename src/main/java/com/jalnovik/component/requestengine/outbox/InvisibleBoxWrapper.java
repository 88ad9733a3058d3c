package com.jalnovik.component.requestengine.outbox;

import com.jalnovik.component.requestengine.request.Request;

/**
 * Holds a request parked in the invisible outbox, with the number of resends it has left.
 */
public class InvisibleBoxWrapper {
    final Request request;
    int resendTimes;
    boolean inInVisibleBox;

    /**
     * The wrapper links itself to the request, which reports isWrapped from then on; removal from
     * the box leaves that link.
     */
    InvisibleBoxWrapper(Request request, int resendTimes) {
        this.request = request;
        this.resendTimes = resendTimes;
        request.setWrapper(this);
    }

    public boolean isInInVisibleBox() {
        return inInVisibleBox;
    }
}
