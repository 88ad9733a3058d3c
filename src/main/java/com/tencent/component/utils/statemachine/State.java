package com.tencent.component.utils.statemachine;

import android.os.Message;

/**
 * A state of a {@link StateMachine}. Does nothing and handles no message until overridden.
 */
public class State {
    public void enter() {
    }

    public void exit() {
    }

    public boolean processMessage(Message msg) {
        // false sends the message on to the machine's unhandledMessage.
        return false;
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}
