package com.tencent.component.hdasync;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of steps run in turn, each on its own looper, each given what the one before handed on.
 */
public class HdAsync {
    private final List<HdAsyncAction> actions = new ArrayList<HdAsyncAction>();

    /**
     * The owner is not kept; each call starts a new, empty chain.
     */
    public static HdAsync with(Object owner) {
        return new HdAsync();
    }

    public HdAsync then(HdAsyncAction action) {
        actions.add(action);
        return this;
    }

    public void call() {
        step(0, null);
    }

    /**
     * The next step is posted only after this one has returned, so steps never overlap. A null
     * result hands null on.
     */
    private void step(final int index, final Object param) {
        if (index < actions.size()) {
            final HdAsyncAction action = actions.get(index);
            new Handler(action.looper).post(new Runnable() {
                public void run() {
                    HdAsyncResult result = action.call(param);
                    step(index + 1, result == null ? null : result.value);
                }
            });
        }
    }
}
