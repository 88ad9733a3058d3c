package com.tencent.component.app.task;

import android.app.Activity;
import android.content.Intent;

public class UITaskManager {
    /** Starts the screen cls with the intent, for a result. */
    public static void startForResult(Activity activity, Class<?> cls, Intent intent, int requestCode) {
        // Overwrites any component already set on the intent.
        intent.setClass(activity, cls);
        activity.startActivityForResult(intent, requestCode);
    }
}
