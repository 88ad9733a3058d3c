package com.jalnovik.proxy.sharetowechat;

/**
 * ShareToWechatProxy sends 0 when WeChat started and -1 when it did not.
 */
public interface IWXShareCallback {
    /** 0 shared, -2 cancelled, other codes failed. */
    void onResp(int errCode);
}
