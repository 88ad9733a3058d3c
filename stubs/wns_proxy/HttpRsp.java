// Stand-in for the WNS HTTP proxy protocol's response struct: what the WNS stand-in got back for
// an HttpReq.
package wns_proxy;

import com.qq.taf.jce.JceStruct;

public final class HttpRsp extends JceStruct {
    private static final long serialVersionUID = 1L;
    public int status;
    /** "Name: value\r\n" lines. */
    public String headers;
    public String body;

    public HttpRsp(int status, String headers, String body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }
}
