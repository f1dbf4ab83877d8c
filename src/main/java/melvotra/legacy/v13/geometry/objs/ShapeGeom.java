/*
 * Legacy serialized shape holders. When read back, a ShapeCurve is swapped for the current
 * ShapeCurve, which is built from the stored shape and its two transform matrices.
 */
package melvotra.legacy.v13.geometry.objs;

import java.awt.Shape;
import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;

public class ShapeGeom {

    public static class ShapeCurve extends ShapePrimitive<Shape> {

        private static final long serialVersionUID = 5421416398197187057L;
        
        private Object readResolve() throws ObjectStreamException {
            // The shape, lwXform and wlXform are passed on in that order, straight from the fields
            // inherited from ShapePrimitive.
            return new melvotra.geometry.objs.ShapeGeom.ShapeCurve(shape, lwXform, wlXform);
        }
    }
    
    public static abstract class ShapePrimitive<T extends Shape> implements Serializable {
        
        private static final long serialVersionUID = 1106115886445448015L;
        
        public T shape;
        public Matrix4d lwXform;
        public Matrix4d wlXform;
    }
}
