package com.jalnovik.proxy.browser.util;

import org.json.JSONObject;

import java.net.URI;
import java.util.Iterator;

/**
 * An HTTP request that a page asks the WNS http proxy to make, from its JSON:
 * {"uri": "...", "method": "GET"|"POST", "header": {name: value}, "body": "..."}.
 */
public class HttpRequestPackage {
    private final String method;
    private final String host;
    private final String header;
    private final String body;

    public HttpRequestPackage(String userAgent, JSONObject req) {
        // A missing "uri" becomes an empty URI with a null host; a malformed one throws
        // IllegalArgumentException.
        URI uri = URI.create(req.optString("uri"));
        // Any method except POST, in any letter case, is sent as GET.
        method = "POST".equalsIgnoreCase(req.optString("method")) ? "POST" : "GET";
        host = uri.getPort() < 0 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        body = req.optString("body");
        StringBuilder head = new StringBuilder(method).append(' ');
        // An empty path is sent as "/" so the request line always has a target.
        head.append(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath());
        if (uri.getRawQuery() != null) {
            head.append('?').append(uri.getRawQuery());
        }
        // Lines end in CRLF, as HTTP/1.1 requires; the head carries no blank line at the end.
        head.append(" HTTP/1.1\r\nHost: ").append(host).append("\r\n");
        if (userAgent != null) {
            head.append("User-Agent: ").append(userAgent).append("\r\n");
        }
        JSONObject headers = req.optJSONObject("header");
        if (headers != null) {
            for (Iterator<String> names = headers.keys(); names.hasNext();) {
                String name = names.next();
                head.append(name).append(": ").append(headers.optString(name)).append("\r\n");
            }
        }
        header = head.toString();
    }

    public String getMethod() {
        return method;
    }

    /** The request head: "METHOD /path?query HTTP/1.1" and one "Name: value" line per header. */
    public String getHeaderString() {
        return header;
    }

    public String getBodyString() {
        return body;
    }

    /** host[:port] of the uri. */
    public String getHost() {
        return host;
    }
}
