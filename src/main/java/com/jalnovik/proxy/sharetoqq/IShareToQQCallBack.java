/*
 * Receives a share's outcome; ShareToQQProxy.share calls onComplete or onError.
 */
package com.jalnovik.proxy.sharetoqq;

public interface IShareToQQCallBack {
    void onError(int code, String message, String description);

    void onComplete();

    void onCancel();
}
