/*
 * Legacy polygon UV primitive whose conversion wraps its stored texture coordinates in a current
 * ElementPoly.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementPoly;

public class UVPoly implements Serializable, IUVPrim {

	static final long serialVersionUID = 1L;
	
	private Point2d[] texuv;	
	
	@Override
	public ElementPoly<Point2d> convert() {
        return new ElementPoly<Point2d>(texuv);
    }
}
