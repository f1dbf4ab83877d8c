/*
 * Stores per-primitive element data (normals, creases, face orientation and named UV sets) in
 * property sets keyed by the props declared here, and derives normals, creases and consistent
 * orientations from geometry. Builders set a value only when it differs from its default.
 * finalizeElements collapses a set that holds only defaults to the shared NONE instance. Defaults
 * are compared by identity in many places, so the transform overrides and readResolve hooks of the
 * private element classes map results back to the shared constants. Generators either walk
 * exploded faces of an IGeom, matching vertices by position, or walk an indexed Mesh, matching
 * vertices by index, using undirected edge keys to find neighbouring faces.
 */
package melvotra.geometry.objs.elem;

import static melvotra.geometry.Util3D.safeNormalize;
import static melvotra.geometry.Util3D.simplePolygonNormal;
import static melvotra.geometry.objs.PolyUtil.getAllVerts;
import static melvotra.geometry.objs.PolyUtil.getNumVerts;
import static melvotra.util.theUtil.groupSequentialMatches;
import static melvotra.util.theUtil.isUniform;
import static melvotra.util.theUtil.toArray;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.PolyUtil;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.IPropertySet;
import melvotra.util.IPropertySet.Prop;
import melvotra.util.LWPropertySet;
import melvotra.util.ListMap;
import melvotra.util.Pair;
import melvotra.util.PropertySet;
import melvotra.util.TriConsumer;
import melvotra.util.theUtil;

/**
 * Manipulates properties of primitives and generators for manipulated elements.
 */
public class Elements {
  /**
   * Shared empty set. Its set and remove are no-ops, so callers must go through makeMutable or
   * copyOf before writing, and finalizeElements returns it whenever nothing differs from a
   * default.
   */
  public static final IPropertySet NONE = new DefElements();

  public static final String DEFAULT_UVSET_NAME = "teciuv0x193fa";

  /**
   * An always 0,0 UV element.
   */
  public static final IElemSource<Point2d> NO_UV = new EmptyElem<Point2d>(
      new Point2d());
  /**
   * An always 0,0,1 normal element.
   */
  public static final IElemSource<Vector3d> NO_NORMAL = new EmptyElem<Vector3d>(
      new Vector3d(0.0, 0.0, 1.0));
  /**
   * A crease element that is always true.
   */
  public static final IElemSource<Boolean> ALL_CREASE = new UniformDefault<Boolean>(
      Boolean.TRUE);
  /**
   * A crease element that is always false.
   */
  public static final IElemSource<Boolean> NO_CREASE = new UniformDefault<Boolean>(
      Boolean.FALSE);
  /**
   * A counter-clockwise orient element.
   */
  public static final IElemSource<Orient> CCW = new UniformDefault<Orient>(
      Orient.CCW);
  /**
   * A clockwise orient element.
   */
  public static final IElemSource<Orient> CW = new UniformDefault<Orient>(
      Orient.CW);

  /**
   * Normal ElementedElement property.
   */
  public static final ElemProp<Vector3d> NORMAL = new ElemProp<Vector3d>(1,
      Vector3d.class, NO_NORMAL);
  /**
   * Crease ElementedElement property.
   */
  public static final ElemProp<Boolean> CREASE = new ElemProp<Boolean>(2, Boolean.class, ALL_CREASE);
  /**
   * Orientation ElementedElement property.
   */
  public static final ElemProp<Orient> ORIENT = new ElemProp<Orient>(3, Orient.class,
      CCW);

  
  
  /**
   * Diffuse UV ElementedElement property. Superseded by UV.
   */
  public static final ElemProp<Point2d> UV_DIFFUSE = new ElemProp<Point2d>(4, Point2d.class, NO_UV);


  /**
   * Uvset property is a map of uvset names to uv ElementedElement property.
   */
  public static final Prop<Map<String, IElemSource<Point2d>>> UV = new Prop<Map<String,IElemSource<Point2d>>>(5, Collections.emptyMap());

  /**
   * List of properties that are fixed by the primitive type i.e. treated like a single more
   * mesh topology label.
   */
  public static final List<ElemProp<?>> FIXED = Arrays.asList(NORMAL, CREASE, ORIENT);
  /**
   * FIXED plus UV. copyOf merges only these props and finalizeElements checks only these, so
   * UV_DIFFUSE is dropped by a copy and ignored when deciding whether a set is empty.
   */
  private static final List<Prop<?>> ALL = new ArrayList<Prop<?>>();
  static {
    ALL.addAll(FIXED);
    ALL.add(UV);
  }

  /**
   * A null argument leaves that prop at its default. The UV source is stored under the name
   * "uvset", the same key fixLegacy uses. All nulls or all defaults finalize to NONE.
   */
  public static IPropertySet newElements(IElemSource<Point2d> uvs, IElemSource<Vector3d> normal, IElemSource<Boolean> crease, IElemSource<Orient> orientation) {
    IPropertySet props = newElements();
    if (uvs != null)
      props.setIfNotDefault(UV, newUVMap("uvset", uvs));
    if (normal != null)
      props.setIfNotDefault(NORMAL, normal);
    if (crease != null)
      props.setIfNotDefault(CREASE, crease);
    if (orientation != null)
      props.setIfNotDefault(ORIENT, orientation);
    return finalizeElements(props);
  }
  
  /**
   * Takes alternating name and source arguments. The casts throw ClassCastException if a key is
   * not a String or a value is not an IElemSource.
   */
  private static ListMap<String, IElemSource<Point2d>> newUVMap(Object ... pairs) {
    assert pairs.length % 2 == 0;
    
    ListMap<String, IElemSource<Point2d>> m = new ListMap<>();
    for (int ii=0; ii < pairs.length; ii+=2)
      m.put((String) pairs[ii], (IElemSource<Point2d>) pairs[ii+1]);
    return m;
  }
  
  /**
   * Given an object array that contains {@link Prop} and value pairs, returns a corresponding
   * property set that contains the property values. If the value given is the default, no
   * custom value will be set. If string keys are encountered, they will be added to the
   * uvset map with that key.
   * <p>
   * Exceptions may be thrown by a Property's setter if the key is of the wrong type.
   * 
   * @param o object array containing pairs of objects where keys are Props and values are
   *        property values corresponding to the key.
   * @return a new property set containing those values.
   */
  public static IPropertySet newElements(Object ... o) {
    return newElements(Arrays.asList(o));
  }
  
  @SuppressWarnings({"unchecked","rawtypes"})
  public static IPropertySet newElements(List<?> l) {
    // Keys sit at even positions. String keys are collected into a single UV map that is stored
    // once after the loop, and any other key is cast to a Prop. Example: ("a", uvA, NORMAL, n,
    // "b", uvB) gives a UV map with a and b plus a NORMAL of n. A repeated string key keeps the
    // later source, as Map.put replaces.
    assert l.size() % 2 == 0;
    IPropertySet eledprops = newElements();
    ListMap<String, IElemSource<Point2d>> uvs = null;
    for (int ii=0; ii < l.size(); ii+=2) {
      Object key = l.get(ii);
      Object value = l.get(ii+1);
      if (key instanceof String) {
        if (uvs == null)
          uvs = new ListMap<String, IElemSource<Point2d>>();
        uvs.put((String)key, (IElemSource<Point2d>)value);
      }
      else
        eledprops.setIfNotDefault((Prop<Object>) l.get(ii), value);
    }
    if (uvs != null)
      eledprops.setIfNotDefault(UV, uvs);
    return finalizeElements(eledprops);    
  }
  
  /** Convert legacy, single uv element property primitive properties to the newer, mapped property. */
  public static IPropertySet fixLegacy(IPropertySet props) {
    // Sets without the legacy prop are returned untouched. Otherwise the work happens on a copy,
    // so the caller's set is never altered.
    if (!props.isDefined(UV_DIFFUSE))
      return props;
    
    IElemSource<Point2d> uv = props.get(UV_DIFFUSE);
    props = copyOf(props);
    props.remove(UV_DIFFUSE);
    // Copies the existing UV map so it can be extended, then puts the legacy source under "uvset",
    // replacing any entry already there.
    Map<String, IElemSource<Point2d>> uvmap = new ListMap<String, IElemSource<Point2d>>(props.get(UV));
    uvmap.put("uvset", uv);
    props.setIfNotDefault(UV, uvmap);
    return finalizeElements(props);
  }

  /**
   * Creates an empty property set for attachment to a primitive.
   * 
   * @return an empty, mutable property set.
   */
  public static IPropertySet newElements() {
    return new LWPropertySet();
  }

  /**
   * More efficient way of ensuring a property set is mutable, i.e. new one is not created
   * if not needed.
   * 
   * @param eledprops
   *          properties describing element-level data for a primitive.
   * @return the same element properties, guaranteed to be mutable.
   */
  public static IPropertySet makeMutable(IPropertySet eledprops) {
    // Only NONE is replaced, tested by identity. Any other set is returned as is and will be
    // mutated by the caller.
    if (eledprops == NONE) {
      return newElements();
    } else {
      return eledprops;
    }
  }

  /**
   * Copies a property set, using the property set implementation specific to elements
   * ({@link LWPropertySet}).
   * 
   * @param eledprops
   *          a set of properties safe to "copy".
   * @return a property set specific to elements that is a copy of the given one.
   */
  public static IPropertySet copyOf(IPropertySet eledprops) {
    IPropertySet newProps = Elements.newElements();
    newProps.merge(eledprops, ALL);
    return newProps;
  }
  
  /**
   * Examine elements property set to ensure that it corresponds to a valid state.
   * If not, return a corrected value.
   */
  public static IPropertySet finalizeElements(IPropertySet eleprops) {
    // An empty PropertySet finalizes directly. Otherwise every prop in ALL is compared by identity
    // to its default, so a set holding a distinct but equal default object is kept rather than
    // collapsed.
    if (eleprops instanceof PropertySet
        && ((PropertySet)eleprops).size()== 0)
      return NONE;
    for (Prop<?> prop : ALL)
      if (eleprops.get(prop) != prop.defVal)
        return eleprops;
    return NONE;
  }

  /**
   * Minimum dot product of two normals for them to count as equal (1 degree apart);
   * below this an edge is a crease.
   */
  private static final double CREASE_FROM_NORMAL_DOT_TOL = Math.cos(Math.toRadians(1.0));
  /**
   * Expects unit vectors, since the dot product is then the cosine of the angle between them.
   * Example: vectors 0.5 degrees apart give about 0.99996, which is at least cos 1 degree of about
   * 0.99985, so they are equal. Opposite normals give -1 and are not equal.
   */
  private static boolean normalsEqual(Vector3d a, Vector3d b) {
    return (a.dot(b) >= CREASE_FROM_NORMAL_DOT_TOL);
  }
  
  /**
   * Produces an element source of Vector3d objects corresponding to the normals derived
   * from facets of the given geometry input. Returns NO_NORMAL if the geometry is not made
   * up entirely of faces.
   * @param geom geometry to produce normals for.
   * @param orients orientation of the geometry, which decides the direction of each face normal.
   * @param smooth if true, the normals of the faces sharing a point are averaged at that point.
   *        If false, each face gets its own facet normal.
   * @return an element source corresponding to normals of the geometry. If all normals are
   *         equal, a uniform element will be generated. If all faces have the same number of
   *         vertices, a mesh element will be generated.
   */
  public static IElemSource<Vector3d> generateNormals(IGeom geom, IElemSource<Orient> orients, boolean smooth) {
    // Zero when there are no faces or when any primitive is not a face, so mixed geometry gets no
    // normals.
    final int numprims = getAllFaceCount(geom);
    if (numprims == 0) return NO_NORMAL;
    // Face order here matches the primitive index ii passed to orients.getPrimElement.
    List<IFace> allfaces = GeomUtil.explode(geom, IFace.class);

    if (smooth) {
      // Keyed by point value, so coincident vertices of different faces share one accumulated
      // normal. Pair.v1 is the map size at insertion (0, 1, 2, ...), which matches the
      // LinkedHashMap iteration order used later to fill uniqueNormals.
      Map<Point3d, Pair<Integer, Vector3d>> smoothbuilder = new LinkedHashMap<Point3d, Pair<Integer, Vector3d>>();
      Function<Point3d, Pair<Integer, Vector3d>> efunc = v -> new Pair<>(smoothbuilder.size(), new Vector3d());
      int vertsPerPrim = 0;
      for (int ii=0; ii < allfaces.size(); ++ii)
      {
        IFace gp = allfaces.get(ii);
        // Stays -1 for faces that are not polygons, which marks the face counts as mixed.
        int n = -1;
        if (gp instanceof IPolygon) {
          IPolygon pgon = (IPolygon)gp;
          n = getNumVerts(pgon);
          Vector3d nrm = pgon.getNormal(orients.getPrimElement(ii) == Orient.CCW);
          Point3d[] verts = getAllVerts(pgon, false);
          for (Point3d p : verts) {
            Pair<Integer, Vector3d> found = smoothbuilder.computeIfAbsent(p, efunc);
            found.v2.add(nrm);
          }
        }
        // The first face fixes the count, and any later mismatch sets -1 for good. Example: all
        // triangles keep 3, while a triangle followed by a quad gives -1.
        if (vertsPerPrim == 0) vertsPerPrim = n;
        else if (vertsPerPrim != n) vertsPerPrim = -1;
      }
      for (Pair<Integer, Vector3d> entry : smoothbuilder.values())
        entry.v2.normalize();
      if (smoothbuilder.isEmpty()) return NO_NORMAL;
      // Tests every averaged normal against the first within one degree. If all match, one uniform
      // normal replaces the whole table.
      final Vector3d firstNormal = smoothbuilder.values().iterator().next().v2;
      if (smoothbuilder.values().stream().allMatch(p -> normalsEqual(p.v2, firstNormal)))
        return new ElementUniform<>(firstNormal);
      if (vertsPerPrim > 0) {        
        Vector3d[] uniqueNormals = new Vector3d[smoothbuilder.size()];
        
        int nidx = 0;
        for (Pair<Integer, Vector3d> nrm : smoothbuilder.values())
          uniqueNormals[nidx++] = nrm.v2;
        if (isUniform(uniqueNormals))
          return new ElementUniform<>(uniqueNormals[0]);
        // One index per face corner. The second getAllVerts call returns the same points in the
        // same order as the first pass, so every lookup finds its entry.
        int[] indices = new int[numprims * vertsPerPrim];
        int ii=0;
        for (IFace gp : allfaces) {
          assert(gp instanceof IPolygon); // this would be a good place to tesselate polygons with holes
          Point3d[] verts = getAllVerts((IPolygon)gp, false);
          for (Point3d v : verts) {
            Pair<Integer, Vector3d> t = smoothbuilder.get(v);
            indices[ii++] = t.v1;
          }
        }
        return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, uniqueNormals, indices, vertsPerPrim);
      }
      else {
        // With mixed vertex counts each face is added to the builder as a single primitive. Faces
        // that are not polygons get NO_NORMAL, and faces whose shared normals are exactly equal
        // get a uniform element.
        ElementBuilder<Vector3d> builder = ElementBuilders.normal();
        for (IFace gp : allfaces) {
          if (!(gp instanceof IPolygon))
            builder.add(NO_NORMAL, 1);
          else {
            IPolygon pgon = (IPolygon)gp;
            Point3d[] verts = getAllVerts(pgon, false);
            Vector3d[] sharedVertNormals = new Vector3d[verts.length];
            for (int k=0; k < verts.length; ++k)
              sharedVertNormals[k] = smoothbuilder.get(verts[k]).v2;
            if (isUniform(sharedVertNormals))
              builder.add(new ElementUniform<Vector3d>(sharedVertNormals[0]), 1);
            else
              builder.add(new ElementPoly(sharedVertNormals), 1);
          }
        }
        return builder.finish();
      }
    }
    else {
      // Flat mode: one normal per face. Faces that are not polygons get +Z so the array has no
      // gaps.
      Vector3d[] faceNormals = new Vector3d[numprims];
      int vertsPerPrim = 0;
      int k = 0;
      for (int ii=0; ii < allfaces.size(); ++ii)
      {
        IFace gp = allfaces.get(ii);
        int n = -1;
        if (gp instanceof IPolygon) {
          IPolygon pgon = (IPolygon)gp;
          n = getNumVerts(pgon);
          faceNormals[k] = pgon.getNormal(orients.getPrimElement(ii) == Orient.CCW);
        }
        else
          faceNormals[k] = GeomConstants.VEC3D_ZPOS;
        if (vertsPerPrim == 0) vertsPerPrim = n;
        else if (vertsPerPrim != n) vertsPerPrim = -1;
        ++k;
      }
      Vector3d allnorm = faceNormals[0];
      // Compares the face normals with the one-degree tolerance of normalsEqual, not exact
      // equality.
      boolean allvalid = isUniform(faceNormals, Elements::normalsEqual);
      if (allvalid)
        return new ElementUniform<>(allnorm);
      else if (vertsPerPrim > 0)
      {
        // One normal per primitive, reused for all of its corners.
        return new ElementMesh<>(Mapping.PER_PRIM, faceNormals, vertsPerPrim);
      }
      else {
        ElementBuilder<Vector3d> builder = ElementBuilders.normal();
        for (k=0; k < numprims; ++k)
          builder.add(new ElementUniform<Vector3d>(faceNormals[k]), 1);
        return builder.finish();
      }
    }
  }
  
  
  /**
   * true maps to a limit of pi (full averaging at shared vertex indices) and false maps to 0,
   * which the angle overload treats as one flat normal per face.
   */
  public static IElemSource<Vector3d> generateNormals(Mesh mesh, IElemSource<Orient> orients, boolean smooth) {
    return generateNormals(mesh, orients, smooth ? Math.PI : 0.0);
  }
  
  /**
   * Only primtype values 2 and 3 count as faces. Any other mesh gets no normals and has its
   * orientation returned unchanged.
   */
  private static boolean isFaceType(int primtype) {
    switch (primtype) {
      case 2: case 3: return true;
      default: return false;
    }
  }
  
  /**
   * The limit picks the mode. Exactly 0 gives per-face normals, pi or more averages every face at
   * each vertex index, and anything between averages only faces whose normals lie within the limit
   * of each other at a vertex. Vertices are matched by index, not by position.
   */
  public static IElemSource<Vector3d> generateNormals(Mesh mesh, IElemSource<Orient> orients, double maxAngle) {
    if (!isFaceType(mesh.primtype)) return NO_NORMAL;
    final int vertsPerPrim = Mesh.getNumVertsPerElement(mesh.primtype);
    
    boolean smooth = maxAngle == 0.0,
            fullSmooth = maxAngle >= Math.PI;
    
    if (!smooth && !fullSmooth) {
      // smooth only between faces whose normals are within maxAngle
      Vector3d[] faceNormals = new Vector3d[mesh.indices.length / vertsPerPrim];
      
      // A reused buffer seen through a fixed-size list view. Refilling the array changes what
      // simplePolygonNormal reads, without allocating a list per face.
      Point3d[] verts = new Point3d[vertsPerPrim];
      List<Point3d> vertVectors = Arrays.asList(verts);
      
      for (int ii=0,k=0; ii < mesh.indices.length; ii+=vertsPerPrim, ++k)
      {
        for (int jj=0; jj < vertsPerPrim; ++jj)
        {
          int vi = mesh.indices[ii+jj];
          verts[jj] = mesh.vertices[vi];
        }
        Vector3d nrm = simplePolygonNormal(vertVectors, orients.getPrimElement(k) == Orient.CCW);
        // A face with no computable normal falls back to +Z.
        if (nrm == null) nrm = GeomConstants.VEC3D_ZPOS;
           
        faceNormals[k] = nrm;
      }
      
      // The grouping threshold. Example: a limit of 30 degrees gives 0.866, so a face normal joins
      // a group only if its dot product with the group's first normal is at least that, minus
      // 1e-6.
      final double dotsmooth = Math.cos(maxAngle);
      @SuppressWarnings("unchecked")
      List<NormalCount>[] normalMap = new List[mesh.vertices.length];
      NormalCount[] vertNormals = new NormalCount[mesh.indices.length];
      int a=0, k=0;
      while (a < mesh.indices.length)
      {
        Vector3d nrm = faceNormals[k];
        for (int b=0; b < vertsPerPrim; ++b)
        {
          int vi = mesh.indices[a+b];
          List<NormalCount> normalMapForVertex = normalMap[vi];
          if (normalMapForVertex == null)
          {
            normalMapForVertex = new ArrayList<NormalCount>(5);
            normalMap[vi] = normalMapForVertex;
            NormalCount nc = new NormalCount(nrm);
            normalMapForVertex.add(nc);
            vertNormals[a+b] = nc;
          }
          else
          {
            // pick normal that is closest in angle.
            NormalCount closestnc = null;
            // Starts at the threshold and keeps the highest dot product found, so the corner joins
            // the closest group that qualifies. It compares against protoNormal, not the running
            // sum, so a group's reference direction does not drift as faces are added.
            double maxdot = dotsmooth;
            for (NormalCount nc : normalMapForVertex)
            {
              double ncdot = nc.protoNormal.dot(nrm);
              if (theUtil.ge(ncdot, maxdot, 1e-6))
              {
                closestnc = nc;
                maxdot = ncdot;
              }
            }
            // No group is close enough, so this face starts a new group at this vertex.
            if (closestnc == null)
            {
              closestnc = new NormalCount(nrm);
              normalMapForVertex.add(closestnc);
            }
            else
            {
              closestnc.normalSum.add(nrm);
              ++closestnc.count;
            }
            vertNormals[a+b] = closestnc;
          }
        }
        a += vertsPerPrim;
        ++k;
      }
      // Normalizes each group's sum in place, after all faces have been added. Corners share the
      // group's Vector3d, so they all see the finished normal.
      for (List<NormalCount> normalMapForVertex: normalMap)
        if (normalMapForVertex != null)
          for (NormalCount nc : normalMapForVertex)
            nc.normalSum.normalize();
      Vector3d[] mapnormal = new Vector3d[mesh.indices.length];
      for (a=0; a < mesh.indices.length; ++a)
        mapnormal[a] = vertNormals[a].normalSum;
      // One entry per face corner, in index order. Entries of the same group are the same object.
      return new ElementMesh<Vector3d>(Mapping.PER_PRIM_VERTEX, mapnormal, vertsPerPrim);
    }
    else {
      // True only when the limit is exactly 0, giving one normal per face. Otherwise there is one
      // accumulator per mesh vertex.
      final boolean nrmXPrim = !fullSmooth;
      Vector3d[] vertNormals = new Vector3d[nrmXPrim
          ? mesh.indices.length / vertsPerPrim
          : mesh.vertices.length];
      if (fullSmooth) // init for sum
        for (int vv=0; vv < mesh.vertices.length; ++vv)
          vertNormals[vv] = new Vector3d(0d, 0d, 0d);
      Point3d[] verts = new Point3d[vertsPerPrim];
      List<Point3d> vertVectors = Arrays.asList(verts);
      for (int ii=0,k=0; ii < mesh.indices.length; ii+=vertsPerPrim, ++k) {
        for (int jj=0; jj < vertsPerPrim; ++jj)
        {
          int vi = mesh.indices[ii+jj];
          verts[jj] = mesh.vertices[vi];
        }
        Vector3d nrm = simplePolygonNormal(vertVectors, orients.getPrimElement(k) == Orient.CCW);
        if (nrm == null) nrm = GeomConstants.VEC3D_ZPOS;
        if (fullSmooth) {
          for (int jj=0; jj < vertsPerPrim; ++jj) {
            int vi = mesh.indices[ii+jj];
            // Adds the face normal to every vertex index of the face. A vertex repeated within one
            // face receives it more than once.
            vertNormals[vi].add(nrm);
          }
        }
        else
          vertNormals[k] = nrm;
      }
      if (fullSmooth) {
        for (int vv=0; vv < mesh.vertices.length; ++vv)
          vertNormals[vv].normalize();
        // One normal per mesh vertex, looked up through the mesh's own index array.
        return new ElementMesh<Vector3d>(Mapping.PER_PRIM_VERTEX, vertNormals, mesh.indices, vertsPerPrim);
      }
      return new ElementMesh<>(Mapping.PER_PRIM, vertNormals, ElementMesh.DIRECT, vertsPerPrim);
    }
    
  }

  /**
   * Makes neighbouring faces wind consistently. Starting from the lowest unvisited face, which
   * keeps its orientation, it walks faces over edges shared by at most two faces and flips a
   * neighbour whose shared edge runs the same direction. Each face is oriented only by the first
   * neighbour that reaches it.
   */
  public static IElemSource<Orient> fixFaceOrients(Mesh mesh, IElemSource<Orient> input, IPropsSrc geomProps) {
    if (!isFaceType(mesh.primtype)) return input;
    int numprims = mesh.getNumPrims(IPrimitive.FACE);
    BitSet visited = new BitSet(numprims);
    Deque<Integer> traverse = new ArrayDeque<Integer>();
    Map<IxEdge, List<int[]>> adjacency = getFaceAdjacency(mesh);
    int vertsPerPrim = mesh.getNumVertsPerPrim();
    // Expands the input to one orientation per primitive. The copy in flatOrients is then the
    // working state that flips modify.
    ElementMesh<Orient> primOrients =
        input.generate(Orient.class, (List<? extends IPolygon>) (List) mesh.getPrimitives(), input, geomProps, vertsPerPrim, false);
    Orient[] flatOrients = new Orient[numprims];
    for (int prim=0; prim < numprims; ++prim)
      flatOrients[prim] = primOrients.getPrimElement(prim);
    int[] ab = new int[2], cd = new int[2];
    // Writes the edge starting at corner ev in the face's effective winding: index order for CCW,
    // reversed for CW. It reads the current flatOrients, so a face that was already flipped
    // reports reversed edges.
    TriIntAndObjConsumer<int[]> getVertexOrder = (prim, pstart, ev, r) -> {
        int v0 = mesh.indices[pstart+ev];
        int v1 = mesh.indices[pstart + ((ev+1) % vertsPerPrim)];
        if (flatOrients[prim] == Orient.CCW) { r[0] = v0; r[1] = v1; }
        else { r[0] = v1; r[1] = v0; }
      };
    // Each outer pass covers one connected component. nextClearBit returns the lowest face not yet
    // visited.
    while (visited.cardinality() != numprims) {
      int startPrim = visited.nextClearBit(0);
      // push and pop on the deque work last-in first-out, so the walk is depth-first.
      traverse.push(startPrim);
      visited.set(startPrim);
      while (!traverse.isEmpty()) {
        int prim = traverse.pop();
        int pstart = prim *vertsPerPrim;
        for (int ev=0; ev < vertsPerPrim; ++ev) {
          getVertexOrder.accept(prim, pstart, ev, ab);
          // IxEdge ignores direction, so the lookup finds the entries of both faces whatever their
          // winding.
          IxEdge edge0 = new IxEdge(ab[0], ab[1]);
          List<int[]> links = adjacency.get(edge0);
          assert(links != null);
          if (links.size() > 2)
            // edges shared by more than two faces are not followed
            continue;
          for (int[] link : links) {
            int prim2 = link[0];
            // Faces are marked on push, so each face is queued at most once.
            if (prim2 != prim && !visited.get(prim2)) {
              visited.set(prim2);
              getVertexOrder.accept(prim2, prim2 * vertsPerPrim, link[1], cd);
              // Consistently wound neighbours run a shared edge in opposite directions. Example:
              // face 0 (CCW) reads the edge as 4 to 7; if face 1 also reads 4 to 7 it is flipped,
              // so it reads 7 to 4.
              if (ab[0] == cd[0] && ab[1] == cd[1]) {
                flatOrients[prim2] = flatOrients[prim2].flip();
              }
              traverse.push(prim2);
            }
          }
        }
      }
    }
    // An exact match across all faces returns a single uniform orientation.
    if (isUniform(flatOrients))
      return new ElementUniform<>(flatOrients[0]);
    return new ElementMesh<>(Mapping.PER_PRIM, flatOrients, vertsPerPrim);
  }
  
  /**
   * Maps each undirected index edge to {prim, corner} pairs in face order, so the first pair
   * always belongs to the lowest-numbered face. Example: with 3 vertices per face and indices
   * [0,1,2, 2,1,3], edge {1,2} maps to [{0,1},{1,0}].
   */
  private static Map<IxEdge, List<int[]>> getFaceAdjacency(Mesh mesh) {
    Map<IxEdge, List<int[]>> adjacency = new HashMap<>();
    Function<IxEdge, List<int[]>> efunc = map -> new ArrayList<>();
    final int vertsPerPrim = mesh.getNumVertsPerPrim();
    for (int ii=0, prim=0; ii < mesh.indices.length; ii += vertsPerPrim, ++prim)
    {
      for (int jj=0; jj < vertsPerPrim; ++jj)
      {
        int vi0 = mesh.indices[ii+jj],
            vi1 = mesh.indices[ii+((jj+1) % vertsPerPrim)];
        List<int[]> list = adjacency.computeIfAbsent(new IxEdge(vi0, vi1), efunc);
        list.add(new int[]{ prim, jj });
      }
    }
    return adjacency;
  }

  /**
   * Decides each undirected edge once, at the corner listed first in the adjacency. Edges used by
   * one face are creases. Shared edges are creases when the normal at the start vertex vi0 differs
   * by more than one degree between the owning face and any other face on the edge. Uniform
   * results collapse to ALL_CREASE or NO_CREASE.
   */
  public static IElemSource<Boolean> generateCreasesFromNormals(Mesh mesh, IPropsSrc geomProps, IElemSource<Vector3d> normals, IElemSource<Orient> orients) {
    ElementMesh<Vector3d> meshNormals = normals.generate(Vector3d.class, mesh, orients, geomProps);
    // If the normals cannot be expanded to a mesh, every edge is treated as a crease.
    if (meshNormals == null)
      return ALL_CREASE;
    Map<IxEdge, List<int[]>> adjacency = getFaceAdjacency(mesh);
    final int vertsPerPrim = mesh.getNumVertsPerPrim();
    Boolean[] crease = new Boolean[mesh.indices.length];
    int checkedCreaseCount = 0, checkedCreaseTRUE = 0;
    for (int ii=0; ii < mesh.indices.length; ii+=vertsPerPrim)
    {
      for (int jj=0; jj < vertsPerPrim; ++jj)
      {
        int vi0 = mesh.indices[ii+jj],
            vi1 = mesh.indices[ii+((jj+1) % vertsPerPrim)];
        List<int[]> list = adjacency.get(new IxEdge(vi0, vi1));
        int[] first = list.get(0);
        // Any other corner on an already-owned edge is recorded as false, so each edge is counted
        // only once.
        if (first[1] != jj || first[0] != (ii / vertsPerPrim))
          crease[ii+jj] = false;
        else {
          Boolean b = Boolean.FALSE;
          if (list.size() == 1) b = true;
          else if (meshNormals.mapping != Mapping.ALL_SAME) {
            Vector3d anchor = meshNormals.getPrimVertElement(first[0], first[1]);
            for (int kk=1; kk < list.size(); ++kk) {
              int[] next = list.get(kk);
              int nextjj = next[0] * vertsPerPrim;
              // find where vi0 sits in the adjacent face: at the edge start, after it, or before it
              int ivi1 = next[1];
              if (mesh.indices[nextjj+ivi1] != vi0) {
                ivi1 = (next[1]+1) % vertsPerPrim;
                if (mesh.indices[nextjj+ivi1] != vi0) {
                  ivi1 = (next[1]+vertsPerPrim-1) % vertsPerPrim;
                  assert(mesh.indices[nextjj+ivi1] == vi0);
                }
              }
              Vector3d other = meshNormals.getPrimVertElement(next[0], ivi1);
              if (!normalsEqual(anchor, other)) {
                b = true;
                break;
              }
            }
          }
          ++checkedCreaseCount;
          if (b) ++checkedCreaseTRUE;
          crease[ii+jj] = b;
        }
      }
    }
    // Also true when no edge was checked, for example when the mesh has no indices, so an empty
    // mesh gets ALL_CREASE.
    if (checkedCreaseCount == checkedCreaseTRUE)
      return ALL_CREASE;
    else if (checkedCreaseTRUE == 0)
      return NO_CREASE;
    return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, crease, ElementMesh.DIRECT, vertsPerPrim);
  }
  
  /**
   * Example: 10 faces and 2 lines give 0, while 10 faces alone give 10.
   */
  private static int getAllFaceCount(IGeom geom) {
    int polycount = geom.getNumPrims(IPrimitive.FACE);    
    if ( !(polycount != 0
        && geom.getNumPrims(IPrimitive.ALL_PRIMTYPES) == polycount))
      return 0;
    return polycount;
  }
  
  /**
   * Helper for processing an IGeom whose primitives are flattened such that calling
   * explode on the geometry gives the faces. Processing groups sequential primitives by a
   * common number of vertices (0 for non-polygons).
   * 
   * @param polys
   *          primitives
   * @param procfunc
   *          (list of primitive, offset, vertex count) runs on contiguous polys sets with
   *          same nverts per poly.
   */
  public static <T extends IPrimitive> void processSimilarPolys(List<T> polys, TriConsumer<List<T>, Integer, Integer> procfunc)
  {
    // Groups runs of primitives by vertex count, using 0 for primitives that are not polygons, so
    // each callback sees a block that a fixed-width ElementMesh can describe.
    groupSequentialMatches(polys, v -> (v instanceof IPolygon) ? PolyUtil.getNumVerts((IPolygon)v) : 0, procfunc);
  }

  public static <T extends IPrimitive> void processPolys(List<T> polys, TriConsumer<List<T>, Integer, Boolean> procfunc)
  {
    // Groups runs by whether the primitive is a polygon at all.
    groupSequentialMatches(polys, o -> o instanceof IPolygon, procfunc);    
  }
  
  /**
   * Runs in two passes. The first records, for every undirected edge matched by position and for
   * each of its endpoints, the normal that each face using the edge has at that endpoint. The
   * second marks an edge as a crease if only one face contributed, or if the normals at either
   * endpoint are not all within one degree. Results are added to the builder block by block, in
   * primitive order.
   */
  public static IElemSource<Boolean> generateCreasesFromNormals(
      IGeom geom, IPropsSrc geomProps, IElemSource<Vector3d> inputNormals, IElemSource<Orient> orients)
  {
    // No normals, or geometry that is not all faces, gives the CREASE default (all creases).
    if (inputNormals == NO_NORMAL)
      return CREASE.defVal;
    final int polycount = getAllFaceCount(geom);
    if (polycount == 0)
      return CREASE.defVal;

    List<IFace> allfaces = GeomUtil.explode(geom, IFace.class);
    Map<PEdge, Map<Point3d, List<Vector3d>>> allnormalCrease = new LinkedHashMap<>();
    Function<PEdge, Map<Point3d, List<Vector3d>>> efunc = p -> new ListMap<>();
    Function<Point3d, List<Vector3d>> plfunc = p -> new ArrayList<Vector3d>();
    processSimilarPolys(allfaces, (polys, offs, nverts) -> {
      if (nverts == 0)
        return;
      int nprims = polys.size();
      // Subsets are taken at the block's offset, so orientations, props and normals line up with
      // this block's primitives.
      IPropsSrc primsProps = geomProps.subset(offs, nprims);
      IElemSource<Orient> primsOrients = orients.subset(offs, nprims);
      IElemSource<Vector3d> input = inputNormals.subset(offs, nprims);
      // A block without normals records nothing. Its edges then count as creases in the second
      // pass unless another block recorded them.
      if (input == Elements.NO_NORMAL)
        return;
      ElementMesh<Vector3d> basenormal = input.generate(Vector3d.class, (List<? extends IPolygon>)(List) polys, primsOrients, primsProps, nverts, false);
      for (int i=0; i < polys.size(); ++i) {
        IFace f = polys.get(i);
        assert(f instanceof IPolygon);
        IPolygon poly = (IPolygon)f;
        // verttally turns a loop-local point index into the corner index within the primitive.
        // Example: with an outer loop of 4 points, point 1 of the next loop is corner 5.
        for (int j=0, verttally=0; j < poly.getNumLoops(); ++j) {
          int lsize = poly.getNumPoints(j);
          
          for (int e=0; e < lsize; ++e) {
            int e0 = e, e1 = (e+1) % lsize;
            Point3d ea = poly.getPoint(j, e0),
                    eb = poly.getPoint(j, e1);
            
            Map<Point3d, List<Vector3d>> vertnormal = allnormalCrease.computeIfAbsent(new PEdge(ea, eb), efunc);
            List<Vector3d> eanbs = vertnormal.computeIfAbsent(ea, plfunc),
                           ebnbs = vertnormal.computeIfAbsent(eb, plfunc);
            eanbs.add(basenormal.getPrimVertElement(i, verttally+e0));  
            ebnbs.add(basenormal.getPrimVertElement(i, verttally+e1));
          }
          verttally += lsize;
        }
      }
    });
    BiPredicate<Vector3d, Vector3d> p = Elements::normalsEqual;
    ElementBuilder<Boolean> result = ElementBuilders.crease();
    processSimilarPolys(allfaces, (polys, offs, nverts) -> {
      // Blocks of primitives that are not polygons are marked as all creases.
      if (nverts == 0) {
        result.add(Elements.ALL_CREASE, polys.size());
        return;
      }

      Boolean[] creases = new Boolean[polys.size() * nverts.intValue()];
      int ip = 0;
      for (int i=0; i < polys.size(); ++i) {
        IFace f = polys.get(i);
        assert(f instanceof IPolygon);
        IPolygon poly = (IPolygon)f;
        for (int j=0; j < poly.getNumLoops(); ++j) {
          int lsize = poly.getNumPoints(j);
          for (int e=0; e < lsize; ++e) {
            Point3d ea = poly.getPoint(j, e),
                eb = poly.getPoint(j, (e+1) % lsize);
            Map<Point3d, List<Vector3d>> allmapva = allnormalCrease.get(new PEdge(ea, eb));
            Boolean crease;
            // An edge nobody recorded, which happens when its block was skipped for lack of
            // normals, is a crease.
            if (allmapva == null) crease = Boolean.TRUE;
            else {
              List<Vector3d> anbs = allmapva.get(ea),
                             bnbs = allmapva.get(eb);
              // A single normal at endpoint ea means only one face used the edge, so it is a
              // boundary.
              crease = anbs.size() == 1
                  || !isUniform(anbs, p) || !isUniform(bnbs, p);
            }
            creases[ip++] = crease;
          }
        }
      }
      // Uniform blocks reuse the shared constants, so later identity checks against ALL_CREASE and
      // NO_CREASE still hold.
      result.add(isUniform(creases) ?
          (creases[0] ? Elements.ALL_CREASE : Elements.NO_CREASE)
          : new ElementMesh<Boolean>(Mapping.PER_PRIM_VERTEX, creases, nverts),
          polys.size());
    });
    return result.finish();
  }
  
  /**
   * Flat normals make every edge whose faces differ by more than one degree a crease.
   */
  public static IElemSource<Boolean> generateCreasesFromFacets(IGeom geom, IPropsSrc geomProps, IElemSource<Orient> orients) {
    IElemSource<Vector3d> normal = generateNormals(geom, orients, false);
    return generateCreasesFromNormals(geom, geomProps, normal, orients);
  }
  
  /**
   * With exactly one entry, that mesh is returned as it stands. Otherwise each entry contributes
   * its primitive count times totalVertsPerPrim elements, in collection order. Example: entries
   * with 2 and 3 primitives at 4 vertices each fill 20 slots, which totalPrims * totalVertsPerPrim
   * must be large enough to hold.
   */
  public static <T> ElementMesh<T> combine(Class<T> elemType, Collection<Pair<ElementMesh<T>, Integer>> elements, int totalPrims, int totalVertsPerPrim)
  {
    if (elements.size() == 1) return elements.iterator().next().v1;
    @SuppressWarnings("unchecked")
    T[] result = (T[]) Array.newInstance(elemType, totalPrims*totalVertsPerPrim);
    int gidx = 0;
    for (Pair<ElementMesh<T>, Integer> entry : elements) {
      ElementMesh<T> elements2 = entry.v1;
      int primSize = entry.v2;
      for (int pi=0; pi < primSize; ++pi)
        for (int i=0; i < totalVertsPerPrim; ++i)
          result[gidx++] = elements2.getPrimVertElement(pi, i);
    }
    return new ElementMesh<T>(Mapping.PER_PRIM_VERTEX, result, totalVertsPerPrim);
  }

  /**
   * Converts a list of elements for a single primitive into a mesh, possibly de-duplicating values.
   * @param mesh list of element items. Not modified.
   * @param vertsPerPrim value used by {@link ElementMesh} to convert mesh indices to primitive index referencing.
   * @param dedupe if true, will produce a mesh with minimal elements
   * @return the mesh.
   */
  public static <T> ElementMesh<T> toMesh(Class<T> elemType, List<T> mesh, int vertsPerPrim, boolean dedupe) {
    // A list that is already an ElementMesh is returned as it stands, even when dedupe is
    // requested.
    if (mesh instanceof ElementMesh) return (ElementMesh<T>)mesh;
    if (!dedupe) {
      return new ElementMesh<T>(Mapping.PER_PRIM_VERTEX, toArray(mesh, elemType), vertsPerPrim);
    }
    
    // Ids follow first appearance and rely on equals and hashCode. Example: [a,b,a,c] gives values
    // [a,b,c] and indices [0,1,0,2].
    Map<T, Integer> dedupMap = new LinkedHashMap<>();
    Function<T, Integer> dupFunc = elem -> dedupMap.size();
    int[] indices = new int[mesh.size()];
    int ii=0;
    for (T elem : mesh) {
        int id = dedupMap.computeIfAbsent(elem, dupFunc);
        indices[ii++] = id;
    }
    // With a single distinct value the mesh is marked ALL_SAME, but it still gets the full,
    // undeduplicated array.
    if (dedupMap.size() == 1)
      return new ElementMesh<T>(Mapping.ALL_SAME, toArray(mesh, elemType), vertsPerPrim);
    else
      return new ElementMesh<T>(Mapping.PER_PRIM_VERTEX, toArray(dedupMap.keySet(), elemType), indices, vertsPerPrim);
  }
  
  /**
   * Mutates the given set in place and returns whether any source was replaced. NONE and identity
   * transforms are left alone. A change is detected by identity, so a source whose transform
   * returns itself, such as an EmptyElem, counts as unchanged. UV and crease data are never
   * touched.
   */
  public static boolean transformEq(IPropertySet eleProps, TransformInfo xform) {
    if (eleProps != Elements.NONE && !xform.isIdentity()) {
      UnaryOperator<Vector3d> uniformNormal = normal -> {
        Vector3d copy = Util3D.xform(xform.getMatrix(), normal);
        safeNormalize(copy, 0.0);
        return copy;        
      };
      boolean updated = false;
      IElemSource<Vector3d> nrmSrc = eleProps.get(NORMAL),
          nrmSrcXform = nrmSrc.transform(Vector3d.class, uniformNormal);
      if (nrmSrc != nrmSrcXform) {
        eleProps.set(NORMAL, nrmSrcXform);
        updated = true;
      }
      
      // A mirroring transform reverses face winding, so every orientation is flipped to keep the
      // faces pointing the same way.
      if (xform.hasNegativeScale()) {
        UnaryOperator<Orient> uniformFlipper = Orient::flip;
        IElemSource<Orient> orientSrc = eleProps.get(ORIENT),
          orientSrcXform = orientSrc.transform(Orient.class, uniformFlipper);
        if (orientSrc != orientSrcXform) {
          eleProps.set(ORIENT, orientSrcXform);
          updated = true;
        }
      } 

      return updated;
    }
    return false;
  }
  
  /**
   * Leaves the input untouched by transforming a copy. When nothing changed, the original is
   * returned and the copy is discarded.
   */
  public static IPropertySet transform(IPropertySet eleProps, TransformInfo xform) {
    if (xform.isIdentity())
      return eleProps;
    IPropertySet eleProps2 = copyOf(eleProps);
    if (!transformEq(eleProps2, xform))
      return eleProps;
    return eleProps2;
  }
  
  @SuppressWarnings({"unchecked","rawtypes"})
  public static IPropertySet getPrimElements(IPropertySet eprops, int prim)
  {
    // Narrows every fixed source and every UV set to the given primitive, then finalizes the
    // result, so all-default results become NONE.
    IPropertySet pprops = newElements();
    for (ElemProp base : FIXED)
      pprops.setIfNotDefault(base, ((IElemSource) eprops.get(base)).getPrimSource(prim));
    ListMap<String, IElemSource<Point2d>> uvs = new ListMap<String, IElemSource<Point2d>>();
    for (Entry<String, IElemSource<Point2d>> uv : eprops.get(UV).entrySet())
      uvs.put(uv.getKey(), uv.getValue().getPrimSource(prim));
    pprops.setIfNotDefault(UV, uvs);
    return finalizeElements(pprops);
  }
  
  /**
   * An existing ElementFlattened is returned itself, or with a shallow copy of its array when copy
   * is true. Otherwise the per-primitive iterator must yield numprims sources.
   */
  public static <T> ElementFlattened<T> decompress(IElemSource<T> element, int vertsPerPrim, int numprims, boolean copy) {
    if (element instanceof ElementFlattened) {
      IElemSource<T>[] list = ((ElementFlattened<T>)element).getArray();
      assert(list.length == numprims);
      return copy ? new ElementFlattened<>(Arrays.copyOf(list, list.length)) : (ElementFlattened<T>)element;
    }
    Iterator<IElemSource<T>> iter = element.getPrimIterator(0);
    @SuppressWarnings("unchecked")
    IElemSource<T>[] list = (IElemSource<T>[]) new IElemSource[numprims];
    for (int kk=0; kk < numprims; ++kk)
      list[kk] = iter.next();
    return new ElementFlattened<>(list);
  }
  
  @SuppressWarnings("unchecked")
  public static <T> IElemSource<T> compress(ElemProp<T> type, IElemSource<T> ... sources) {
    // Adds each source as one primitive, in argument order, starting from the prop's default.
    ElementBuilder<T> bb = new ElementBuilder<T>(type.defVal);
    for (IElemSource<T> source : sources)
      bb.add(source, 1);
    return bb.finish();
  }
  
  public static <T> IElemSource<T> compress(ElemProp<T> type, IElemSource<T> source)
  {
    // Only flattened sources are rebuilt. Other sources are returned unchanged.
    if (source instanceof ElementFlattened)
      return compress(type, ((ElementFlattened<T>)source).getArray());
    else return source;
  }
  
  
  @SuppressWarnings({"unchecked","rawtypes"})
  public static IPropertySet subset(IPropertySet input, int start, int count)
  {
    // An empty range always gives NONE, without reading the input.
    if (count == 0)
      return NONE;
    IPropertySet eleProps = newElements();
    for (ElemProp prop : Elements.FIXED)
      eleProps.setIfNotDefault(prop, ((IElemSource) input.get(prop)).subset(start, count));
    ListMap<String, IElemSource<Point2d>> uvs = new ListMap<String, IElemSource<Point2d>>();
    for (Entry<String, IElemSource<Point2d>> e : input.get(UV).entrySet())
      uvs.put(e.getKey(), e.getValue().subset(start, count));
    eleProps.setIfNotDefault(UV, uvs);
    return finalizeElements(eleProps);
  }
  
  /**
   * Applies the replacer to the element of each of the first numprims primitives. A new
   * source is only built once the replacer returns a different element; the primitives
   * before that point are carried over as one subset of the input.
   */
  public static <T> IElemSource<T> replaceElements(int numprims, IElemSource<T> input, IElemSource<T> defVal,
      BiFunction<Integer, IElemSource<T>, IElemSource<T>> replacer)
  {
    if (numprims > 0) {
      ElementBuilder<T> bb = null;
      IElemSource<T> orig = input;
      Iterator<IElemSource<T>> iter = orig.getPrimIterator(0);
      for (int kk=0; kk < numprims; ++kk) {
        IElemSource<T> prev = iter.next();
        IElemSource<T> next = replacer.apply(kk, prev);
        // Once the builder exists, every later primitive is added, changed or not, so the sequence
        // has no gaps. Example: with 5 primitives and only primitive 2 replaced, the builder
        // receives subset(0,2) as 2 primitives, then primitives 2, 3 and 4 one at a time. If
        // nothing is replaced, the input comes back unchanged.
        if (prev != next || bb != null) {
          if (bb == null) {
            bb = new ElementBuilder<T>(defVal);
            bb.add(orig.subset(0, kk), kk);
          }
          bb.add(next, 1);
        }
      }
      if (bb != null)
        input = bb.finish();
    }
    return input;
  }
  
  
  @Deprecated()
  private static class EmptyDefault<ElemT> implements Serializable {
    static final long serialVersionUID = 1L;
    
    private Class<ElemT> d_type;
    
    /**
     * On deserialization, maps the stored element type to the shared NO_UV or NO_NORMAL.
     */
    private Object readResolve() throws ObjectStreamException
    {
      if (d_type.equals(Point2d.class))
        return NO_UV;
      else if (d_type.equals(Vector3d.class))
        return NO_NORMAL;
      else {
        assert(false);
        return this;
      }
    } 
  }
  
  /**
   * A uniform element that returns itself from transform, subset and getPrimSource, so NO_UV and
   * NO_NORMAL keep their identity through those operations and checks such as input == NO_NORMAL
   * keep working.
   */
  private static class EmptyElem<ElemT> extends ElementUniform<ElemT> implements Serializable {
    static final long serialVersionUID = 1L;

    public EmptyElem(ElemT zero) {
      super(zero);
    }
    
    @Override
    public EmptyElem<ElemT> transform(Class<ElemT> eleTyp, UnaryOperator<ElemT> xform) {
      return this;
    }
    
    @Override
    public IElemSource<ElemT> subset(int start, int count) {
      return this;
    }
    
    @Override
    public IElemSource<ElemT> getPrimSource(int prim) {
      return this;
    }
    
    /**
     * Deserialized copies are replaced by the matching shared constant, chosen by the element's
     * runtime type.
     */
    private Object readResolve() throws ObjectStreamException
    {
      if (element instanceof Point2d)
        return NO_UV;
      else if (element instanceof Vector3d)
        return NO_NORMAL;
      else
        return this;
    }
  }
  
  /**
   * A uniform element whose transform results and deserialized copies are mapped back to the
   * shared crease and orientation constants. For example, flipping CCW yields the CW constant
   * itself.
   */
  private static class UniformDefault<ElemT> extends ElementUniform<ElemT> {
    static final long serialVersionUID = 1L;
    
    private UniformDefault(ElemT v) {
      super(v);
    }
    
    private Object readResolve() throws ObjectStreamException
    {
      return optimize(this);
    }
    
    @Override
    public ElementUniform<ElemT> transform(Class<ElemT> eleType, UnaryOperator<ElemT> xformer) {
      return optimize(super.transform(eleType, xformer));
    }
    
    private static <ElemT> ElementUniform<ElemT> optimize(ElementUniform<ElemT> in) {
      // Compares by identity against the Boolean and Orient constants. Any other element is
      // returned as it is.
      if (in.element == Boolean.FALSE)
        return (ElementUniform) Elements.NO_CREASE;
      else if (in.element == Boolean.TRUE)
        return (ElementUniform) Elements.ALL_CREASE;
      else if (in.element == Orient.CCW)
        return (ElementUniform) Elements.CCW;
      else if (in.element == Orient.CW)
        return (ElementUniform) Elements.CW;
      else
        return in;
    }
  }
  
  public static enum Orient
  {
    CCW,
    CW;
    
    /**
     * Every value other than CCW flips to CCW.
     */
    public Orient flip() {
      switch (this) {
        case CCW: return CW;
        default: return CCW;
      }
    }
    
    public boolean isCCW() {
      return this == CCW;
    }
  }
  

  /**
   * Takes three ints and an object without boxing. Used for the primitive, corner offset, edge
   * index and output array when reading edge direction.
   */
  private interface TriIntAndObjConsumer<T> {
    public abstract void accept(int a, int b, int c, T o);
  }
  
  /**
   * An index edge that ignores direction: (a,b) equals (b,a). The a+b hash is symmetric, which
   * keeps it consistent with equals.
   */
  private static class IxEdge {
    public final int a, b;
    
    public IxEdge(int a, int b) {
      this.a = a;
      this.b = b;
    }
    
    @Override
    public int hashCode() {
      return a+b;
    }
    
    @Override
    public boolean equals(Object obj) {
      if (obj == this) return true;
      else if (!(obj instanceof IxEdge)) return false;
      IxEdge other = (IxEdge)obj;
      return (a==other.a && b==other.b)
          || (a==other.b && b==other.a);
    }
  }
  
  /**
   * The positional counterpart of IxEdge, using Point3d value equality and a symmetric sum of
   * hashes.
   */
  private static class PEdge {
    public final Point3d a, b;
    
    public PEdge(Point3d a, Point3d b)
    {
      this.a = a;
      this.b = b;
    }
    
    @Override
    public int hashCode() {
      return a.hashCode()+b.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
      if (obj == this) return true;
      else if (!(obj instanceof PEdge)) return false;
      PEdge other = (PEdge)obj;
      return (a.equals(other.a) && b.equals(other.b))
          || (a.equals(other.b) && b.equals(other.a));
    }
  }
  
  /**
   * protoNormal is the first face normal of the group, held by reference and used for matching.
   * normalSum starts as a copy of it, collects every face in the group, and is later normalized in
   * place.
   */
  private static class NormalCount {
    public final Vector3d protoNormal;
    public final Vector3d normalSum;
    public int count;
    
    public NormalCount(Vector3d proto) {
      protoNormal = proto;
      normalSum = new Vector3d(proto);
      count = 1;
    }
  }

  
  /**
   * set and remove are overridden as no-ops, so the shared NONE cannot be changed. Deserialization
   * resolves back to that single instance.
   */
  private static class DefElements extends PropertySet {
    static final long serialVersionUID = 1L;
    
    private Object readResolve() throws ObjectStreamException
    {
      return Elements.NONE;
    }
    
    @Override
    public <T> void set(Prop<T> a, T b)
    {
    }
    @Override
    public <T> void remove(Prop<T> a) {}
  }
  
  /**
   * A prop whose value is an element source, also recording the element class so generic code can
   * build typed arrays.
   */
  public static class ElemProp<ElemT> extends IPropertySet.Prop<IElemSource<ElemT>> {
    public final Class<ElemT> type;
    
    public ElemProp(Object prop, Class<ElemT> elemType, IElemSource<ElemT> defVal) {
      super(prop, defVal);
      this.type = elemType;
    }
  }
}
