package melvotra.scene3d.picking;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.geom.DisplayGeom;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.CancelledException;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;

/**
 * Entry points for ray and box picking. The static helpers serve implementations that keep their
 * geometry in a DisplayGeom.
 */
public interface IPickable {

  /**
   * Props source that gives every face the same IPrimProps.DEF.
   */
  static final IPropsSrc DEF_PROPS = new UniformProps(IPrimProps.DEF);

  /**
   * Put points on the ray.
   *
   * <p>Note that the coordinates are normalized to account for scaling.
   *
   * @param collect The collector for any intersections.
   * @param from The start point of the ray.
   * @param to The end point (for near-as-makes-no-matter units).
   * @param r The direction of the ray and and its inverse.
   * @param bound The test to check the bounds with. Better to run an intersection here if
   *     possible.
   */
  void pickPoints(
      IIsectCollector collect,
      IIsectFilter filter,
      Point3d from,
      Point3d to,
      Vector3d r,
      ITest<AABox> bound);

  /**
   * Get any objects within the convex hull (defined as the intersection of all the planes, and the
   * planes must be oriented such that negative distance is inside), optionally adding non-faces and
   * splitting intersected faces into subfaces.
   *
   * <p>Note that the coordinates are normalized to account for scaling.
   *
   * @param bound The bounding convex hull.
   */
  void pickBox(IBoxCollector collect, IIsectFilter filter, ConvexHull bound);

  /**
   * Get a list of all objects, along with coordinates in a bounding volume - all coordinates are
   * normalized, also scaling info should be in the BBox (rotation is ignored).
   */
  @Deprecated
  default void getAll(IBoxCollector collect, IIsectFilter filter) {}

  /** Get a list of all other interesting objects that need to be rendered separately. */
  void getAll(final Consumer<Object> collect, IIsectFilter filter);

  /**
   * Put points on the ray.
   *
   * <p>Note that the coordinates are normalized to account for scaling.
   *
   * @param collect The collector for any intersections.
   * @param filter The filter to remove uninteresting objects.
   * @param from The start point of the ray.
   * @param to The end point (for near-as-makes-no-matter units).
   * @param r The direction of the ray and and its inverse.
   * @param bound The test to check the bounds with. Better to run an intersection here if
   *     possible.
   */
  public static void pickPoints(
      final Object obj,
      Supplier<DisplayGeom> geom_,
      IIsectCollector collect,
      IIsectFilter filter,
      Point3d from,
      Point3d to,
      Vector3d r,
      ITest<AABox> bound) {
    // The filter runs before geom_.get(), so a rejected object never has its display geometry
    // fetched.
    if (!filter.acceptPickObject(obj)) return;

    DisplayGeom geom = geom_.get();

    // The collector is wrapped so that each face hit reaches the pick collector with the props for
    // its face number.
    geom.node.pickPoints(IPickable.convertCollector(collect, geom.props), filter, obj, from, to, r, bound);
  }

  public static void pickBox(
      final Object obj,
      Supplier<DisplayGeom> geom_,
      IBoxCollector collect,
      IIsectFilter filter,
      ConvexHull bound) {
    if (!filter.acceptPickObject(obj)) return;
    
    DisplayGeom geom = geom_.get();
    // A cancelled box pick returns quietly. Whatever was collected before the cancel is kept.
    try {
      geom.node.pickBox(obj, filter, bound, IPickable.convertCollector(collect, geom.props));
    } catch (CancelledException e) {
    }
  }

  /**
   * Get a list of all other interesting objects that need to be rendered separately.
   */
  public static void getAll(Object obj_, Consumer<Object> collect, IIsectFilter filter) {
    // Only the object itself is reported, and only when the filter accepts it.
    if (!filter.acceptPickObject(obj_)) return;

    collect.accept(obj_);
  }

  /**
   * Adapts a pick collector to the geometry collector. Non-face and infinite hits and progress
   * pass straight through. Face hits are given props.
   */
  static melvotra.geometry.objs.IIsectCollector convertCollector(IIsectCollector pickCollect_, IPropsSrc props) {
    return new melvotra.geometry.objs.IIsectCollector() {
      @Override
      public void addNonFace(Object obj, Point3d pt, GeomType type) {
        pickCollect_.addNonFace(obj, pt, type);
      }

      @Override
      public void addFace(Object obj, Point3d pt, int faceNumber, Supplier<IFace> lazyFace__, Supplier<Vector3d> lazyNormal__) {
        // The face number is turned into props here and is not passed on.
        pickCollect_.addFace(obj, pt, lazyFace__, lazyNormal__, props.get(faceNumber));
      }

      @Override
      public void addInfinite(Object obj, Point3d pt, GeomType type, IPrimitive lazyGetPrim_) {
        pickCollect_.addInfinite(obj, pt, type, lazyGetPrim_);
      }

      @Override
      public TaskProgress getProgress() {
        return pickCollect_.getProgress();
      }
    };
  }

  /**
   * Box counterpart of the ray adapter. The face number is again turned into props and dropped.
   */
  static melvotra.geometry.objs.IBoxCollector convertCollector(IBoxCollector pickCollect_, IPropsSrc props) {
    return new melvotra.geometry.objs.IBoxCollector() {
      @Override
      public void addNonFace(Object obj) throws CancelledException {
        pickCollect_.addNonFace(obj);
      }

      @Override
      public void addFace(Object obj, int faceNumber, Supplier<Pair<Point3d, Vector3d>> coord__) throws CancelledException {
        pickCollect_.addFace(obj, coord__, props.get(faceNumber));
      }
    };
  }

}
