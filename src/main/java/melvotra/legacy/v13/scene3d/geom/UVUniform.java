/*
 * Legacy uniform UV wrapper that is replaced on read by whatever its stored generator converts to.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class UVUniform implements Serializable {

	static final long serialVersionUID = 1L;

	private IUVPrim d_texGen;
	
    private Object readResolve() throws ObjectStreamException {
        // A null d_texGen throws NullPointerException here.
        return d_texGen.convert();
    }
}
