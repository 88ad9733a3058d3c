package com.jalnovik.component.requestengine.request;

import com.jalnovik.component.business.global.QZoneServiceCallback;
import com.jalnovik.component.requestengine.response.Response;
import com.jalnovik.component.wns.login.LoginManager;
import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceStruct;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A request sent through WNS: the struct under its command, sent as "QzoneNewService.<cmd>" for
 * the user logged in when it was made; the reply's struct is read under the sub command.
 */
public class WnsRequest extends Request {
    private static final String COMMAND_PREFIX = "QzoneNewService.";
    private static final int TIMEOUT = 60000;
    private static final AtomicLong sPackageId = new AtomicLong();

    private final String cmd;
    private final JceStruct req;
    private final String subCmd;
    private final long requester;
    /**
     * Unique in this process and starting at 1; it is taken when the request is built, not when
     * sent.
     */
    private final long packageId = sPackageId.incrementAndGet();
    private byte[] flattedData;

    public WnsRequest(String cmd, JceStruct req, String subCmd, int what, QZoneServiceCallback listener) {
        super(what, listener);
        this.cmd = cmd;
        this.req = req;
        this.subCmd = subCmd;
        // Fixed at construction, so a request made before an account switch still carries the old
        // uin.
        this.requester = LoginManager.getInstance().getUin();
    }

    /** Encodes the struct; it runs on each send, just before the data is read. */
    public void backgroundInit() {
        // flattedData is null until this runs; encoding again on each send picks up any change to
        // the struct.
        UniAttribute uni = new UniAttribute();
        uni.setEncodeName("utf8");
        uni.put(cmd, req);
        flattedData = uni.encode();
    }

    public String getCommandPrefix() {
        return COMMAND_PREFIX;
    }

    public String getRequestCmd() {
        return cmd;
    }

    public String getSubRequestCmd() {
        return subCmd;
    }

    public long getRequester() {
        return requester;
    }

    public byte[] getFlattedData() {
        return flattedData;
    }

    public long getPackageId() {
        return packageId;
    }

    public int getTimout() {
        return TIMEOUT;
    }

    public int getPriority() {
        return 0;
    }

    public boolean isSupportPiece() {
        return false;
    }

    public ClassLoader getClassLoader() {
        return req.getClass().getClassLoader();
    }

    /** A request with its own reply format decodes it here; null lets the network build the usual one. */
    public Response decode(byte[] data, int bizCode, boolean tlv, boolean hasNext) {
        return null;
    }

    @Override
    public String toString() {
        return "WnsRequest[cmd=" + cmd + ", what=" + getWhat() + ", requester=" + requester + "]";
    }
}
