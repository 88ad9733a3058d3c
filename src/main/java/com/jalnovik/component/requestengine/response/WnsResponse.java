package com.jalnovik.component.requestengine.response;

import com.qq.jce.wup.UniAttribute;

/**
 * A reply that came through WNS, with the way it came (pieces, more to follow) and its decoded
 * attributes.
 */
public class WnsResponse extends Response {
    /**
     * hasNext is true while more pieces of the same reply are still to come.
     */
    private boolean hasNext;
    private boolean tlv;
    private boolean videoTagUser;
    private UniAttribute uniAttribute;

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setTlv(boolean tlv) {
        this.tlv = tlv;
    }

    public void setVideoTagUser(boolean videoTagUser) {
        this.videoTagUser = videoTagUser;
    }

    public void setUniAttribute(UniAttribute uniAttribute) {
        this.uniAttribute = uniAttribute;
    }
}
