package com.jalnovik.proxy.browser;

import com.tencent.smtt.sdk.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web helpers: tickets kept out of logs and shared links, the web view made safe.
 */
public class WebUtil {
    /**
     * Group 1 keeps "sid=" or "skey=", found at the start or after ?, &, # or ;. The value runs up
     * to the next &, # or ;.
     */
    private static final Pattern TICKET = Pattern.compile("((?:^|[?&#;])(?:sid|skey)=)[^&#;]*", Pattern.CASE_INSENSITIVE);

    /** The url with the values of its sid and skey parameters replaced. */
    public static String maskTickets(String url, String replacement) {
        // A null url gives null. quoteReplacement stops $ or \ from being read as group
        // references. Example: "a?sid=x&b=1" becomes "a?sid=***&b=1".
        return url == null ? null : TICKET.matcher(url).replaceAll("$1" + Matcher.quoteReplacement(replacement));
    }

    /** A key cut to its first characters, for logs. */
    public static String maskKey(String key, int shown) {
        // maskKey("abcdef", 2) gives "ab***". A shown count past the length keeps the whole key,
        // and a negative one throws.
        return key == null ? "null" : key.substring(0, Math.min(shown, key.length())) + "***";
    }

    /** Removes the objects that the system's web view exposes to every page. */
    public static void removeUnsafeJsInterfaces(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
