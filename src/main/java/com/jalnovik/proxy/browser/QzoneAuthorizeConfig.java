/*
 * Subclasses AuthorizeConfig without adding or overriding anything, so behaves as it.
 */
package com.jalnovik.proxy.browser;

import com.tencent.mobileqq.webviewplugin.AuthorizeConfig;

public class QzoneAuthorizeConfig extends AuthorizeConfig {
}
