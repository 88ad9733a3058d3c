package com.jalnovik.widget.animation;

import android.widget.ImageView;

public class RefreshAnimation {
    /** The refresh icon of the title bar. */
    public static class TitleBar {
        /** Stops the icon turning. */
        public static void stopAnimation(ImageView icon) {
            // Also ends a running animation. A null icon throws.
            icon.clearAnimation();
        }
    }
}
