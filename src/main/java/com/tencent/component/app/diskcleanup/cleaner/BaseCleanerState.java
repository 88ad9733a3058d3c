package com.tencent.component.app.diskcleanup.cleaner;

import com.tencent.component.app.diskcleanup.CleanupConfig;
import com.tencent.component.utils.statemachine.State;

/**
 * A state of the Cleaner, with the config it works on (none for the routing states).
 */
public class BaseCleanerState extends State {
    /**
     * Null in states built with the no-argument constructor, so those states must not read it.
     */
    protected CleanupConfig config;

    public BaseCleanerState() {
    }

    public BaseCleanerState(CleanupConfig config) {
        this.config = config;
    }
}
