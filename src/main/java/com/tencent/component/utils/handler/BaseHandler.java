package com.tencent.component.utils.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper unless another looper is given.
 */
public class BaseHandler extends Handler {
    public BaseHandler() {
        // The main looper whatever thread builds it, unlike Handler's default of the building
        // thread.
        super(Looper.getMainLooper());
    }

    public BaseHandler(Looper looper) {
        super(looper);
    }
}
