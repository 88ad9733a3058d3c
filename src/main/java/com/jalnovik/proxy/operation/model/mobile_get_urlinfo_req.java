package com.jalnovik.proxy.operation.model;

import com.qq.taf.jce.JceStruct;

/**
 * Asks the server for the title, summary and images of a page.
 */
public final class mobile_get_urlinfo_req extends JceStruct {
    private static final long serialVersionUID = 1L;
    /**
     * Passing null to the constructor replaces the empty default with null.
     */
    public String url = "";

    public mobile_get_urlinfo_req(String url) {
        this.url = url;
    }
}
