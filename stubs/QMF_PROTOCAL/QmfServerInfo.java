// Stand-in for the QMF protocol's server info struct: names the server that answered a WNS
// transfer (the in-process WNS stand-in, 127.0.0.1).
package QMF_PROTOCAL;

import com.qq.taf.jce.JceStruct;

public final class QmfServerInfo extends JceStruct {
    private static final long serialVersionUID = 1L;
    public String ip;

    public QmfServerInfo(String ip) {
        this.ip = ip;
    }
}
