/*
 * Hit-tests the scene's pickable objects against a cursor point or rubber-band box of a View3D.
 * pick turns a view screen point into a ray, lets each IPickable report candidate points to a
 * collector that keeps those in front of the camera within a pixel tolerance of the ray, and sorts
 * them. pickBox builds a five-plane convex hull from the box's corner rays and gathers each object
 * reported inside it. A null filter is replaced by one accepting everything.
 */
package melvotra.scene3d.picking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.search.Containment;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.navtools.CursorTool;
import melvotra.scene3d.navtools.View3D;
import melvotra.util.Pair;
import melvotra.util.TaskProgress;

/**
 * Picks the pickable objects of a view: a screen point becomes a ray through the camera, a screen
 * box a convex hull.
 */
public class GeomPicker {

  /** PICK orders hits by closeness to the ray; SNAP puts vertices, then edges, before faces. */
  public enum Mode {
    PICK,
    SNAP
  }

  private static final IIsectFilter ACCEPT_ALL = new IIsectFilter() {
    @Override public boolean acceptPickObject(Object obj) { return true; }
    @Override public boolean acceptGeomType(Object owner, GeomType type) { return true; }
  };

  private final View3D d_view;
  private final Collection<? extends IPickable> d_pickables;

  /** @param pickables the scene's objects, read at each pick */
  public GeomPicker(View3D view, Collection<? extends IPickable> pickables) {
    d_view = view;
    d_pickables = pickables;
  }

  /** Hits within tolPx pixels of the ray through the view screen point, closest first. */
  public Collection<IsectInfo> pick(
      final TaskProgress progress,
      final Mode mode,
      final Point2d screenPt,
      final double tolPx,
      IIsectFilter filter) {
    final CursorTool.Ray ray = d_view.getRay(screenPt);
    // Normalised so dot products along it give true depths.
    final Vector3d dir = Util3D.normalize(ray.dir);
    // Far end of the pick segment, PICK_DEPTH along the ray.
    final Point3d to = Util3D.linePoint(ray.begin, dir, View3D.PICK_DEPTH);
    final List<IsectInfo> hits = new ArrayList<>();
    final IIsectCollector collect = new IIsectCollector() {
      private void add(GeomType type, Object obj, Point3d pt, Supplier<? extends IPrimitive> prim, IPrimProps props) {
        // z is the point's depth along the ray, r its distance from the ray.
        final double z = Util3D.vector(ray.begin, pt).dot(dir);
        final double r = pt.distance(Util3D.linePoint(ray.begin, dir, z));
        // The pixel tolerance is converted to world size at the point's depth; points behind the
        // ray start are rejected. Example: tolPx 10 at 0.002 world units per pixel accepts r up to
        // 0.02.
        if (z >= 0 && r <= tolPx * d_view.getWorldPerPixel(z)) {
          hits.add(new IsectInfo(type, obj, pt, prim, props, new RayPointProx(z, r)));
        }
      }

      @Override
      public void addNonFace(Object obj, Point3d pt, GeomType type) {
        add(type, obj, pt, null, null);
      }

      @Override
      public void addFace(Object obj, Point3d pt, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimProps props) {
        add(GeomType.FACE, obj, pt, face, props);
      }

      @Override
      public void addInfinite(Object obj, Point3d pt, GeomType type, IPrimitive prim) {
        add(type, obj, pt, () -> prim, null);
      }

      @Override
      public TaskProgress getProgress() {
        return progress;
      }
    };
    if (filter == null) filter = ACCEPT_ALL;
    for (IPickable p : d_pickables) {
      // The box test returns INTERSECTS for every box, so pickables do no box culling here.
      p.pickPoints(collect, filter, ray.begin, to, dir, box -> Containment.INTERSECTS);
    }
    Comparator<IsectInfo> order = (a, b) -> a.prox.compareTo(b.prox);
    if (mode == Mode.SNAP) {
      // SNAP sorts by element rank first and uses ray proximity only to break ties.
      order = Comparator.<IsectInfo>comparingInt(i -> snapRank(i.searchType)).thenComparing(order);
    }
    hits.sort(order);
    return hits;
  }

  private static int snapRank(GeomType t) {
    switch (t) {
      case VERTEX: case EDGE_VERTEX: return 0;
      case EDGE: return 1;
      default: return 2;
    }
  }

  /** The objects with any part inside the box spanned by two view screen points. */
  public Collection<Object> pickBox(Point2d p1, Point2d p2, IIsectFilter filter) {
    final Point2d[] corners = {
      new Point2d(p1.x, p1.y), new Point2d(p2.x, p1.y), new Point2d(p2.x, p2.y), new Point2d(p1.x, p2.y)
    };
    final CursorTool.Ray[] rays = new CursorTool.Ray[4];
    for (int i = 0; i < 4; i++) {
      rays[i] = d_view.getRay(corners[i]);
    }
    final CursorTool.Ray mid = d_view.getRay(new Point2d((p1.x + p2.x) / 2, (p1.y + p2.y) / 2));
    // A point one ray-direction step down the middle ray, inside the frustum, used to orient the
    // side planes.
    final Point3d inside = Util3D.add(mid.begin, mid.dir);
    final Plane3d[] planes = new Plane3d[5];
    for (int i = 0; i < 4; i++) {
      final CursorTool.Ray a = rays[i], b = rays[(i + 1) % 4];
      // Each side plane passes through corner ray a's start and contains both its direction and
      // the vector to a point on the next corner ray.
      final Vector3d n = Util3D.cross(a.dir, Util3D.vector(a.begin, Util3D.add(b.begin, b.dir)));
      planes[i] = outward(new Plane3d(n, a.begin), inside);
    }
    // Caps the hull at the middle ray's start, normal pointing back toward the viewer so the box's
    // contents lie on its negative side.
    planes[4] = new Plane3d(Util3D.negate(mid.dir), mid.begin);
    final ConvexHull hull = new ConvexHull(planes);
    // A set, so an object reported by several primitives appears once, in the order first
    // reported.
    final Set<Object> found = new LinkedHashSet<>();
    final IBoxCollector collect = new IBoxCollector() {
      @Override
      public void addNonFace(Object obj) {
        found.add(obj);
      }

      @Override
      public void addFace(Object obj, Supplier<Pair<Point3d, Vector3d>> pointAndNormal, IPrimProps props) {
        found.add(obj);
      }
    };
    if (filter == null) filter = ACCEPT_ALL;
    for (IPickable p : d_pickables) {
      p.pickBox(collect, filter, hull);
    }
    return found;
  }

  /** The plane oriented so the given point has negative distance. */
  private static Plane3d outward(Plane3d pl, Point3d inside) {
    // Negating all four coefficients flips the orientation without moving the plane; a point on
    // the plane keeps the plane as given.
    return pl.distance(inside) <= 0 ? pl : new Plane3d(-pl.x, -pl.y, -pl.z, -pl.w);
  }
}
