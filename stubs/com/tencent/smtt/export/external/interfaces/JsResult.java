// Stand-in for the X5 browser SDK's JsResult: the user's answer to a page's alert or confirm.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
