/*
 * Lazily starts one HandlerThread per name and caches a handler on its looper. Because access is
 * synchronized, each name gets exactly one thread. The threads keep running for later callers.
 */
package com.tencent.component.utils.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One started HandlerThread per name, shared by all who ask for that name.
 */
public class HandlerThreadFactory {
    private static final Map<String, Handler> sHandlers = new HashMap<String, Handler>();

    public static synchronized Handler getHandler(String name) {
        Handler handler = sHandlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(name);
            // The thread must be started before getLooper, which waits until the thread has made
            // its looper.
            thread.start();
            handler = new BaseHandler(thread.getLooper());
            sHandlers.put(name, handler);
        }
        return handler;
    }

    public static Looper getHandlerThreadLooper(String name) {
        return getHandler(name).getLooper();
    }
}
