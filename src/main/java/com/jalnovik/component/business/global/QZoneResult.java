/*
 * Carries the outcome of a service call to a QZoneServiceCallback. The what id is fixed at
 * construction, and the return code, message and data are set afterwards. Network.deliverResponse
 * fills one from a Response.
 */
package com.jalnovik.component.business.global;

import com.qzone.adapter.feedcomponent.IResult;

/**
 * The result of a service call: what was asked, the return code (0 is success), a message and
 * the data.
 */
public class QZoneResult implements IResult {
    /**
     * Lets a listener tell which call this result answers.
     */
    public final int what;
    private int returnCode;
    private String message;
    private Object data;

    public QZoneResult(int what) {
        this.what = what;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getReturnCode() {
        return returnCode;
    }

    /**
     * Only 0 counts as success. An unset return code stays 0, so a result reads as successful
     * until a code is set.
     */
    public boolean isSuccess() {
        return returnCode == 0;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "QZoneResult[what=" + what + ", code=" + returnCode + ", msg=" + message + "]";
    }
}
