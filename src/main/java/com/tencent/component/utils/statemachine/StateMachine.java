package com.tencent.component.utils.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.component.utils.LogUtil;

/**
 * A flat state machine: states are entered, left and handed messages on the looper's thread.
 */
public class StateMachine {
    private final String name;
    private final Handler handler;
    private State initial;
    // null before start and after quit: messages are then dropped.
    private State current;
    private State dest;

    protected StateMachine(String name, Looper looper) {
        this.name = name;
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (current == null) {
                    return;
                }
                if (!current.processMessage(msg)) {
                    unhandledMessage(msg);
                }
                // Transitions asked for while handling run only after processMessage returns, so
                // the old state finishes the message first.
                performTransitions();
            }
        };
    }

    protected void addState(State state) {
        // Flat: there is no hierarchy to record, any state may be the target of transitionTo.
    }

    protected void setInitialState(State state) {
        initial = state;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted, so messages sent after start() are handled and those sent before it are
                // dropped.
                current = initial;
                // The initial state must be set by now; a transitionTo called from enter is
                // applied right after.
                current.enter();
                performTransitions();
            }
        });
    }

    public void quit() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.exit();
                    current = null;
                }
            }
        });
    }

    /**
     * Applied once the current message (or enter) is done; the last call wins.
     */
    protected void transitionTo(State state) {
        dest = state;
    }

    public void sendMessage(int what) {
        handler.obtainMessage(what).sendToTarget();
    }

    public void sendMessage(int what, Object obj) {
        handler.obtainMessage(what, obj).sendToTarget();
    }

    protected void unhandledMessage(Message msg) {
        LogUtil.w(name, current.getName() + " did not handle message " + msg.what);
    }

    public String getName() {
        return name;
    }

    private void performTransitions() {
        // A loop, because each entered state may ask for another transition, applied in turn.
        while (dest != null) {
            State next = dest;
            dest = null;
            // The old state's exit always runs before the new state's enter.
            current.exit();
            current = next;
            current.enter();
        }
    }
}
