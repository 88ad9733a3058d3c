// Stand-in for the JCE struct base class of the JCE codec library: here a struct is plain Java
// serialization, which both sides of this project use.
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
    private static final long serialVersionUID = 1L;
}
