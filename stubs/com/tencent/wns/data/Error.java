// Stand-in for the WNS SDK's error texts: the messages for the codes the WNS stand-in and its
// callers use.
package com.tencent.wns.data;

public class Error {
    public static String getErrorMessage(int code) {
        switch (code) {
        case 0:
            return "成功";
        case 1:
            return "登录态已失效，请重新登录";
        case 2:
            return "请输入验证码";
        case 3:
            return "帐号或密码错误，请重新输入";
        case 15:
            return "登录凭证无效，请重新输入密码";
        case 16:
            return "登录失败，请重新登录";
        case -55:
            return "网络不可用，请检查网络设置";
        case 524:
            return "未登录，请先登录";
        case 526:
            return "服务器不支持该命令";
        case 532:
            return "网络异常，请稍后重试";
        case 580:
            return "无法访问目标服务器";
        case -4001:
            return "登录态已过期，请重新登录";
        default:
            return "未知错误(" + code + ")";
        }
    }
}
