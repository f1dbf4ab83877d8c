/*
 * Abstract serializable base that holds one untyped geometry payload, which subclasses turn into
 * current objects when read back.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.Serializable;

public abstract class AProxyGeom implements Serializable {

    static final long serialVersionUID = 1L;

    public Object geom;

}
