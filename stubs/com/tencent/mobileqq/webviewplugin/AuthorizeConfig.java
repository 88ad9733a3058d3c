// Stand-in for the JS-bridge plugin framework's authorization config: it only records the class
// the app names for it.
package com.tencent.mobileqq.webviewplugin;

public class AuthorizeConfig {
    private static Class<?> sConfigClass;

    public static void setClass(Class<?> configClass) {
        sConfigClass = configClass;
    }
}
