// Stand-in for the X5 browser SDK's WebView extension (given only when the X5 core is loaded,
// so never here): the snapshot call the browser makes on it.
package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.Canvas;

public interface IX5WebViewExtension {
    void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean drawScrollBars, boolean drawTitleBar,
            boolean drawBackground);
}
