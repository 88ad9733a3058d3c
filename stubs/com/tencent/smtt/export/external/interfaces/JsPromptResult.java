// Stand-in for the X5 browser SDK's JsPromptResult: the user's answer to a page's prompt.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
}
