package com.jalnovik.proxy.operation.model;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * The server's answer to mobile_get_urlinfo_req: the page's title, summary and image URLs.
 */
public final class mobile_get_urlinfo_rsp_seq extends JceStruct {
    private static final long serialVersionUID = 1L;
    public String title = "";
    public String summary = "";
    /**
     * The fields start empty rather than null until they are filled.
     */
    public ArrayList<String> images = new ArrayList<String>();
}
