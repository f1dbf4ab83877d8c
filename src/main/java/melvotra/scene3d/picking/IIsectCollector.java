/*
 * Declares the callbacks a ray pick reports its hits to: other primitives bring a point and
 * geometry kind, faces bring their display props.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.TaskProgress;

/** Receives ray-pick hits with the display props of hit faces. */
public interface IIsectCollector {
  void addNonFace(Object obj, Point3d pt, GeomType type);
  /**
   * Face and normal come as suppliers, so they are only computed when the collector asks.
   */
  void addFace(Object obj, Point3d pt, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimProps props);
  void addInfinite(Object obj, Point3d pt, GeomType type, IPrimitive prim);
  TaskProgress getProgress();
}
