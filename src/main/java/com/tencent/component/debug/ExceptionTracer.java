package com.tencent.component.debug;

import android.util.Log;

import com.tencent.component.utils.LogUtil;

/**
 * Reports caught exceptions. The crash server is not here: each report becomes a log line.
 */
public class ExceptionTracer {
    private static final ExceptionTracer sInstance = new ExceptionTracer();

    public static ExceptionTracer getInstance() {
        return sInstance;
    }

    public void report(Throwable throwable) {
        // The whole stack trace, causes included, goes out as one error line.
        LogUtil.e("ExceptionTracer", Log.getStackTraceString(throwable));
    }
}
