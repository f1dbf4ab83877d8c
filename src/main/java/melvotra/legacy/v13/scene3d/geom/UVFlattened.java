/*
 * Legacy flattened UV set, rebuilt on read as an ElementFlattened over its converted primitives.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import melvotra.geometry.objs.elem.ElementFlattened;
import melvotra.geometry.objs.elem.IElemSource;

public class UVFlattened implements Serializable {

	static final long serialVersionUID = 1L;
	
	private IUVPrim[] d_prims;

    private Object readResolve() throws ObjectStreamException {
        // One converter serves the whole array, so a primitive that appears several times in
        // d_prims maps to one shared source.
        PrimConverter converter = new PrimConverter();
        IElemSource[] sources = new IElemSource[d_prims.length];
        
        for (int i = 0; i < d_prims.length; ++i) {
            sources[i] = converter.get(d_prims[i]);
        }
        return new ElementFlattened<>(sources);
    }
	
}
