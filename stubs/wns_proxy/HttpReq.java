// Stand-in for the WNS HTTP proxy protocol's request struct: a page's HTTP request, carried to
// the WNS stand-in, which performs it.
package wns_proxy;

import com.qq.taf.jce.JceStruct;

public final class HttpReq extends JceStruct {
    private static final long serialVersionUID = 1L;
    /** An EnumHttpMethod value. */
    public int method;
    /** Request head: "METHOD /path?query HTTP/1.1\r\nName: value\r\n...". */
    public String header;
    public String body;
    /** host[:port] */
    public String host;

    public HttpReq(int method, String header, String body, String host) {
        this.method = method;
        this.header = header;
        this.body = body;
        this.host = host;
    }
}
