/*
 * Mutable holder that the network layer fills and Network.deliverResponse reads, turning what,
 * result code, message and business struct into a QZoneResult for the stored listener. Each field
 * keeps its default of 0 or null until its setter runs.
 */
package com.jalnovik.component.requestengine.response;

import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.qq.taf.jce.JceStruct;

/**
 * The outcome of a request: result code and message, the decoded business struct, and the
 * listener (with the request's what) it goes to.
 */
public class Response {
    /**
     * TransFinished is the only type declared here.
     */
    public enum ResponseType {
        TransFinished
    }

    /**
     * Copied into QZoneResult.what so the listener can match the reply to its request.
     */
    private int what;
    /**
     * When null, deliverResponse skips delivery entirely.
     */
    private QZoneServiceCallback responseFinishedListener;
    /**
     * Becomes the result's return code, where 0 means success; if never set it stays 0.
     */
    private int resultCode;
    private String resultMsg;
    /**
     * Passed on unchanged as the result's data.
     */
    private JceStruct busiRsp;
    private ResponseType responseType;

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public QZoneServiceCallback getResponseFinishedListener() {
        return responseFinishedListener;
    }

    public void setResponseFinishedListener(QZoneServiceCallback listener) {
        this.responseFinishedListener = listener;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public JceStruct getBusiRsp() {
        return busiRsp;
    }

    public void setBusiRsp(JceStruct busiRsp) {
        this.busiRsp = busiRsp;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }
}
