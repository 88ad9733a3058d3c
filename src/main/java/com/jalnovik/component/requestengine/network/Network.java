/*
 * Base for transports: a subclass sends a request and, once the request holds its Response, calls
 * deliverResponse. That method copies the response's what, result code, message and business
 * struct into a QZoneResult for the response's listener, on the calling thread.
 */
package com.jalnovik.component.requestengine.network;

import com.jalnovik.component.business.global.QZoneResult;
import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.requestengine.request.Request;
import com.jalnovik.component.requestengine.response.Response;

/**
 * Sends requests and hands each one's response to its listener, on the thread that delivers it.
 */
public abstract class Network {
    public abstract void sendRequest(Request request);

    protected void deliverResponse(Request request) {
        // setResponse must have run first. The listener is read from the Response, not from the
        // Request.
        Response response = request.getResponse();
        QZoneServiceCallback listener = response.getResponseFinishedListener();
        // A response with no listener is dropped without a result being built.
        if (listener == null) {
            return;
        }
        QZoneResult result = new QZoneResult(response.getWhat());
        result.setReturnCode(response.getResultCode());
        result.setMessage(response.getResultMsg());
        result.setData(response.getBusiRsp());
        listener.onResult(result);
    }
}
