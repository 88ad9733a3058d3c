// Stand-in for the WNS HTTP proxy protocol's method enum.
package wns_proxy;

public enum EnumHttpMethod {
    eGET, ePOST;

    /** "eGET" or "ePOST". */
    public static EnumHttpMethod convert(String name) {
        return valueOf(name);
    }

    public int value() {
        return ordinal();
    }
}
