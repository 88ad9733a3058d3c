package com.tencent.component.hdasync;

import android.os.Looper;

/**
 * One step of an HdAsync chain, run on its looper.
 */
public abstract class HdAsyncAction {
    /**
     * The step runs on this looper's thread, whatever thread started the chain.
     */
    final Looper looper;

    public HdAsyncAction(Looper looper) {
        this.looper = looper;
    }

    /** Runs the step with the value the step before handed on. */
    public abstract HdAsyncResult call(Object param);

    /** Ends the step, handing value on to the next one. */
    public HdAsyncResult doNext(Object value) {
        // call may also return null, which hands null to the next step.
        return new HdAsyncResult(value);
    }
}
