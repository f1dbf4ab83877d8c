/*
 * Turns a serialized legacy solid into the current SolidGeom type when it is read back.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.ObjectStreamException;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.node.IGeomNode;

public class SolidGeom extends AProxyGeom {
    
    static final long serialVersionUID = 1L;

    private Object readResolve() throws ObjectStreamException {
        // A bare IGeom is wrapped directly. An IGeomNode is first flattened and its local geometry
        // is used. Any other payload, null included, resolves to null.
        if (geom instanceof IGeom) {
            return new melvotra.geometry.objs.SolidGeom((IGeom) geom);
        } else if (geom instanceof IGeomNode) {
            IGeomNode geom = (IGeomNode) this.geom;
            return new melvotra.geometry.objs.SolidGeom(geom.flatten().getLocalGeom());
        } else {
            return null;
        }
    }
}
