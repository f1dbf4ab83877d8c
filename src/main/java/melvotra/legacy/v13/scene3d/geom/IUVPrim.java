/*
 * Serializable legacy UV primitive that can produce its current element source of 2D points.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.IElemSource;

public interface IUVPrim extends Serializable {

    IElemSource<Point2d> convert();
}
