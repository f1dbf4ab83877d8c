package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.CancelledException;
import melvotra.util.Pair;

/** Receives box-pick hits with the display props of hit faces. */
public interface IBoxCollector {
  void addNonFace(Object obj) throws CancelledException;
  void addFace(Object obj, Supplier<Pair<Point3d, Vector3d>> pointAndNormal, IPrimProps props) throws CancelledException;
}
