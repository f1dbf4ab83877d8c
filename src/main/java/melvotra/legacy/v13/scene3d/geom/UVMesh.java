/*
 * Legacy mesh UV data, resolved on read into a per-primitive-vertex ElementMesh whose vertex count
 * per element is derived from the stored primType.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.IElemSource;

public class UVMesh implements Serializable {

	static final long serialVersionUID = 1L;
	
	private byte primType;
	private Point2d[] texuv;	
	private int[] indices;
	
	/**
	 * Points at one primitive of a mesh. Because mesh is cast to ElementMesh, the referenced
	 * UVMesh must already have been resolved before convert runs.
	 */
	public static class Prim implements Serializable, IUVPrim {

	    static final long serialVersionUID = 1L;
	    private Object mesh;
	    private int prim;

        @Override
        public IElemSource<Point2d> convert() {
            return new ElementMesh.Prim<>((ElementMesh<Point2d>) mesh, prim);
        }
	}

    private Object readResolve() throws ObjectStreamException {
        return new ElementMesh<Point2d>(ElementMesh.Mapping.PER_PRIM_VERTEX, texuv, indices, Mesh.getNumVertsPerElement(primType));
    }
}
