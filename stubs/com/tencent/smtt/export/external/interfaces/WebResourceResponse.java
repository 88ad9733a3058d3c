// Stand-in for the X5 browser SDK's WebResourceResponse: the platform's one under X5's name, so
// the WebView stand-in hands it to the platform WebView as it is.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

public class WebResourceResponse extends android.webkit.WebResourceResponse {
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        super(mimeType, encoding, data);
    }
}
