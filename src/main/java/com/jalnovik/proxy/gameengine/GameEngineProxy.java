package com.jalnovik.proxy.gameengine;

import android.app.Activity;
import android.content.Intent;

import com.jalnovik.gameengine.GameEngineActivity;

/**
 * The way into the game engine module.
 */
public class GameEngineProxy {
    public static final GameEngineProxy g = new GameEngineProxy();

    public GameEngineProxy getUiInterface() {
        return this;
    }

    /** The intent that opens the game engine's screen. */
    public Intent a(Activity activity) {
        return new Intent(activity, GameEngineActivity.class);
    }
}
