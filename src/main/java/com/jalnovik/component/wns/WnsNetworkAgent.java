/*
 * Posts a network event through EventCenter under the NetWork source, with the event id as what
 * and the result code boxed as its argument.
 */
package com.jalnovik.component.wns;

import com.jalnovik.app.EventConstant;
import com.tencent.component.utils.event.EventCenter;
import com.tencent.component.utils.event.EventSource;

/**
 * Tells the app's network observers about WNS events, as WNSNetwork does.
 */
public class WnsNetworkAgent {
    private static final WnsNetworkAgent sInstance = new WnsNetworkAgent();

    public static WnsNetworkAgent getInstance() {
        return sInstance;
    }

    /**
     * A new EventSource is built on each call; for example, notify(5, 0) posts what 5 with Integer
     * 0.
     */
    public void notify(int what, int resultCode) {
        EventCenter.getInstance().post(new EventSource(EventConstant.NetWork.EVENT_SOURCE), what, Integer.valueOf(resultCode));
    }
}
