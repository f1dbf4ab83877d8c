/*
 * Legacy transformed geometry that rebuilds itself as a current-model object during
 * deserialization. Serialization calls readObject first, which turns a stored Matrix4d into a
 * MatrixXform. readResolve then runs and treats xform as an ITransform, so it depends on that step
 * having happened.
 */
package melvotra.legacy.v13.geometry.objs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MatrixXform;
import melvotra.util.theUtil;

public class TransformedGeom implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    //internally, xform may be a Matrix or ITransform
    private Object xform;
    
    public Object geom;

    /**
     * defaultReadObject must run first so that xform holds the stored value before its type is
     * checked.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (xform instanceof Matrix4d) {
            try {
                // If the reassignment throws, the error is printed and swallowed, and xform keeps
                // the raw Matrix4d.
                theUtil.assignFinalField(this, TransformedGeom.class, "xform", new MatrixXform((Matrix4d) xform));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private Object readResolve() throws ObjectStreamException {
        // Plain geometry becomes a new node carrying the transform. An existing node is
        // transformed using the transform's info. Any other payload resolves to null.
        if (geom instanceof IGeom) {
            return GeomNodeUtil.newNode((ITransform) xform, (IGeom) geom);
        } else if (geom instanceof IGeomNode) {
            return ((IGeomNode) geom).transform(((ITransform) xform).getInfo());
        } else {
            return null;
        }
    }
}
