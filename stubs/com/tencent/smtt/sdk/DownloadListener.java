// Stand-in for the X5 browser SDK's DownloadListener: the platform's one under X5's name.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
