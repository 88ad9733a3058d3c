package com.jalnovik.proxy.gameengine;

import android.app.Activity;
import android.content.Intent;

import com.jalnovik.gameengine.GameEngineActivity;

/**
 * The way into the game engine module.
 */
public class GameEngineProxy {
    /**
     * One shared instance; getUiInterface hands back this same object.
     */
    public static final GameEngineProxy INSTANCE = new GameEngineProxy();

    public GameEngineProxy getUiInterface() {
        return this;
    }

    /** The intent that opens the game engine's screen. */
    public Intent getGameEngineIntent(Activity activity) {
        // An explicit intent, so only GameEngineActivity of this app can take it.
        return new Intent(activity, GameEngineActivity.class);
    }
}
