// Stand-in for the JS-bridge plugin framework's data plugin: the {code, msg, data} answers its
// subclasses send back to the page.
package com.tencent.mobileqq.webviewplugin.plugins;

import com.tencent.mobileqq.webviewplugin.WebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class DataApiPlugin extends WebViewPlugin {
    protected JSONObject getResult(JSONObject data) {
        return getResult(0, "", data);
    }

    protected JSONObject getResult(int code, String msg, JSONObject data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            // cannot happen: the keys are fixed and no value is NaN
        }
        return result;
    }
}
