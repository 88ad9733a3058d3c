package com.jalnovik.component.protocol.global;

/**
 * Messages for result codes: the app's own codes, else the WNS message for the code.
 */
public class QZoneCode {
    /**
     * The app's own codes map to fixed messages; every other code falls through to the WNS error
     * table.
     */
    public static String getMessage(int code) {
        switch (code) {
            case -55:
                return "网络无连接，请检查网络设置";
            case -62:
                return "数据解析失败";
            case -63:
                return "未登录或正在注销，请求未发送";
            case -65:
                return "帐号已切换，请求已丢弃";
            case 9999:
                return "没有登录的帐号";
            default:
                return com.tencent.wns.data.Error.getErrorMessage(code);
        }
    }
}
