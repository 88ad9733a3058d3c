// Stand-in for the X5 browser SDK's ValueCallback: the platform's one under X5's name.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
