package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.RepeatedList;
import melvotra.util.theUtil;

/**
 * Mesh of per-vertex or per-prim elements, viewed as a List with one entry per vertex. The element
 * and index arrays are stored without copying, so they are shared with the caller.
 */
public class ElementMesh<ElemT> extends AbstractList<ElemT>
    implements IElemSource<ElemT>, Serializable {

  static final long serialVersionUID = 1L;

  public static final int[] DIRECT = new int[] {};

  /** The {@code Mapping} enum describes how the mesh data is interpreted */
  public static enum Mapping {
    /** Unique element for each vertex */
    PER_PRIM_VERTEX,
    /** Same element for all primitive vertices, for example a single flat shade for all vertices */
    PER_PRIM,
    /** All elements are uniform, only the first element is used */
    ALL_SAME
  }

  public final Mapping mapping;
  public final ElemT[] elements;

  /**
   * Optional array of indices from which to fetch the elements. This array may have length of zero
   * if the elements do not need to be referred to indirectly. If the indices == DIRECT, the logical
   * index is equal to the physical index.
   */
  public final int[] indices;

  /**
   * The number of vertices per primitive, a field present to make some calculations involving
   * indices simpler. In particular an element for vertex `vix` of prim `prim` can be accessed as
   * `indices[prim * vertsPerPrim + vix]`
   */
  public final int vertsPerPrim;

  public ElementMesh(Mapping mapping, ElemT[] elems, int vertsPerPrim) {
    this(mapping, elems, DIRECT, vertsPerPrim);
  }

  public ElementMesh(Mapping mapping, ElemT[] elems, int[] indices, int vertsPerPrim) {
    this.mapping = mapping;
    this.elements = elems;
    // An empty index array is replaced by the shared DIRECT instance. This lets optimize() detect
    // "unchanged" by identity, and every length-zero check means direct access.
    this.indices = indices.length == 0 ? DIRECT : indices;
    this.vertsPerPrim = vertsPerPrim;
    assert dataConsistent();
  }

  // Per-vertex data must cover a whole number of prims
  private boolean dataConsistent() {
    // Example: PER_PRIM_VERTEX with 7 logical entries and vertsPerPrim 3 fails, because 7 % 3 !=
    // 0. The other mappings are not checked.
    return mapping != Mapping.PER_PRIM_VERTEX
        || (indices.length == 0 ? elements.length : indices.length) % vertsPerPrim == 0;
  }

  /** Overridden to return reference equality instead of list equality. */
  @Override
  public boolean equals(Object o) {
    // List equality would walk every vertex, and ALL_SAME reports a size of Integer.MAX_VALUE.
    return o == this;
  }

  /**
   * Overridden to return reference hashCode instead of the list hashCode.
   *
   * @see #equals(Object)
   */
  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }

  /**
   * Slightly expensive operation which optimizes the element mesh by returning an appropriately
   * reduced version. Currently this does look for
   *
   * <ul>
   *   <li>All elements uniform (converts to {@link ElementUniform})
   *   <li>All prims uniform (converts to {@link Mapping#PER_PRIM} and drops unused dereferences)
   *   <li>Sequential indices (drops the indices array)
   * </ul>
   *
   * <p>Returns this mesh if no optimization applies.
   */
  public IElemSource<ElemT> optimize(Class<ElemT> eclass) {
    Mapping mapping;
    ElemT[] elems;
    int[] index;
    int uniformCount;

    // Check for uniform count for all elements. If all elements are uniform, early exit
    if (this.mapping == Mapping.ALL_SAME) {
      // ALL_SAME only ever reads element 0, so it reduces directly.
      return new ElementUniform<>(getPrimVertElement(0, 0));
    }
    uniformCount =
        indices.length != 0
            ? getUniformCount(indices, 0, indices.length)
            : theUtil.getUniformCount(elements, 0, elements.length, Objects::equals);
    // Only a run spanning the whole logical range means a single element. With indices this
    // compares index values, not elements, so distinct indices to equal elements are not merged.
    if (uniformCount == (indices.length != 0 ? indices.length : elements.length)) {
      return new ElementUniform<>(getPrimVertElement(0, 0));
    }

    mapping = this.mapping;
    elems = this.elements;
    index = this.indices;

    // If per-vertex mapping, check for uniform elements for each prim. If all prims are uniform,
    // convert to per-prim mapping.
    if (mapping == Mapping.PER_PRIM_VERTEX) {
      int p = 0;
      boolean uniformPrims = true;
      // p is a vertex offset. It advances by uniformCount, which equals vertsPerPrim whenever the
      // loop continues, so each pass tests exactly one prim.
      while (p < getNumVerts()) {
        uniformCount =
            index.length != 0
                ? getUniformCount(index, p, vertsPerPrim)
                : theUtil.getUniformCount(elems, p, vertsPerPrim, Objects::equals);
        if (uniformCount != vertsPerPrim) {
          uniformPrims = false;
          break;
        }
        p += uniformCount;
      }

      // Convert if all elements uniform in vertex dimension
      if (uniformPrims) {
        if (index.length != 0) {
          // Indirect -- convert index to per-prim
          int[] newIndex = new int[getNumPrims()];
          // Keeps the first vertex's index of each prim. Example: vertsPerPrim 3 reads index[0],
          // index[3], index[6], ...
          for (int i = 0; i < newIndex.length; i++) newIndex[i] = index[i * vertsPerPrim];
          index = newIndex;
        } else {
          // Direct -- convert elems to per-prim
          elems = (ElemT[]) Array.newInstance(eclass, getNumPrims());
          // Still reads through the original PER_PRIM_VERTEX mapping, because getPrimVertElement
          // uses this.mapping, not the local one.
          for (p = 0; p < getNumPrims(); p++) elems[p] = getPrimVertElement(p, 0);
        }
        mapping = Mapping.PER_PRIM;
      }
    }

    // Get rid of linear indices (e.g. direct mapping would be better)
    if (index.length > 0) if (theUtil.isSequential(index, 0, index.length)) index = DIRECT;

    // Construct optimized object or return ==
    if (index == this.indices && elems == this.elements && mapping == this.mapping) return this;
    return new ElementMesh<>(mapping, elems, index, vertsPerPrim);
  }

  /**
   * Returns the length of the leading run in the specified range whose values equal {@code
   * index[ix0]}
   *
   * @param index array of indices to check
   * @param ix0 index of beginning of range to compare
   * @param len number of elements from ix0 up to end of range
   */
  private static <T> int getUniformCount(int[] index, final int ix0, final int len) {
    // Example: index {4,4,5}, ix0 0, len 3 gives 2. A range of 0 or 1 entries is uniform by
    // definition.
    if (len <= 1) return len;
    int val = index[ix0];
    for (int i = ix0, e = ix0 + len; i < e; i++) {
      if (val != index[i]) return i - ix0;
    }
    return len;
  }

  /** Returns element for given (prim, vert) pair. */
  @Override
  public ElemT getPrimVertElement(int prim, int vert) {
    int ix;
    switch (mapping) {
      case PER_PRIM:
        ix = prim;
        break;
      case PER_PRIM_VERTEX:
        // Example: vertsPerPrim 3, prim 2, vert 1 gives logical index 7.
        ix = vertsPerPrim * prim + vert;
        break;
      case ALL_SAME:
        ix = 0;
        break;
      default:
        return null;
    }
    return getElement(ix);
  }

  /** Randomly accesses the element of vertex {@code v}, counting vertices over the whole mesh. */
  @Override
  public ElemT get(int v) {
    int ix;
    switch (mapping) {
      case PER_PRIM:
        // Example: vertsPerPrim 3, v 7 is vertex 1 of prim 2, so the index is 2.
        ix = v / vertsPerPrim;
        break;
      case PER_PRIM_VERTEX:
        ix = v;
        break;
      case ALL_SAME:
        ix = 0;
        break;
      default:
        return null;
    }
    return getElement(ix);
  }

  private ElemT getElement(int prim, int vert) {
    int ix;
    switch (mapping) {
      case PER_PRIM:
        ix = prim;
        break;
      case PER_PRIM_VERTEX:
        // vert is a mesh-wide vertex index here, as ElemIt passes it, not an offset within the
        // prim.
        ix = vert;
        break;
      case ALL_SAME:
        ix = 0;
        break;
      default:
        return null;
    }
    return getElement(ix);
  }

  private ElemT getElement(int ix) {
    // Logical index to physical element. With indices present, ix addresses the index array, not
    // elements.
    return indices.length == 0 ? elements[ix] : elements[indices[ix]];
  }

  /** Derives an {@link IElemSource} to access attributes of a prim. */
  @Override
  public IElemSource<ElemT> getPrimSource(int prim) {
    // Under ALL_SAME every prim sees the same element, so the mesh itself serves as the prim view.
    return mapping == Mapping.ALL_SAME ? this : new Prim<>(this, prim);
  }

  @Override
  public Iterator<IElemSource<ElemT>> getPrimIterator(int primix) {
    return new PrimIt(primix);
  }

  /**
   * Returns this for uniform mappings or the full range, otherwise calls getPrimSource for n==1 or
   * {@link melvotra.geometry.objs.elem.ElementSubList} for n>1
   */
  @Override
  public IElemSource<ElemT> subset(int offset, int n) {
    // A single prim uses the cheaper Prim view. A sub-range of several prims uses ElementSubList.
    return (mapping == Mapping.ALL_SAME || (offset == 0 && n == getNumPrims()))
        ? this
        : n == 1 ? getPrimSource(offset) : new ElementSubList<>(this, offset, n);
  }

  @Override
  public int getNumPrims() {
    switch (mapping) {
      case PER_PRIM:
        return indices.length == 0 ? elements.length : indices.length;
      case PER_PRIM_VERTEX:
        return indices.length == 0 ? elements.length / vertsPerPrim : indices.length / vertsPerPrim;
      case ALL_SAME:
      default:
        // ALL_SAME has no finite prim count.
        return INFINITE;
    }
  }

  /** Returns number of verts or total verts, depending on mapping, or -1 if uniform. */
  public int getNumVerts() {
    switch (mapping) {
      case PER_PRIM_VERTEX:
        return indices.length == 0 ? elements.length : indices.length;
      case PER_PRIM:
        return indices.length == 0
            ? elements.length * vertsPerPrim
            : indices.length * vertsPerPrim;
      case ALL_SAME:
        // Callers map -1 to an unbounded size; see size() and ElemIt.
        return -1;
      default:
        assert false;
        return -1;
    }
  }

  @Override
  public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> other) {
    return null;
  }

  @Override
  public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> other) {
    return null;
  }

  @Override
  public boolean isComposite() {
    return false;
  }

  @Override
  public ElementMesh<ElemT> transform(Class<ElemT> eclass, UnaryOperator<ElemT> tformer) {
    ElemT[] newelems = theUtil.lazyTransform(elements, eclass, tformer);
    return newelems == elements ? this : new ElementMesh<>(mapping, newelems, indices, vertsPerPrim);
  }

  @Override
  public ElementMesh<ElemT> generate(
      Class<ElemT> eclass,
      List<? extends IPolygon> prims,
      IElemSource<Elements.Orient> orientsrc,
      IPropsSrc props,
      int vertsPerPrim,
      boolean sharedVerts) {
    assert canGenerate(prims, vertsPerPrim);
    return this;
  }

  @Override
  public List<ElemT> generate(
      Class<ElemT> eclass,
      List<? extends IPolygon> prims,
      IElemSource<Elements.Orient> orients,
      IPropsSrc props) {
    assert prims.stream().allMatch(p -> p.getNumVerts() == vertsPerPrim);
    assert canGenerate(prims, vertsPerPrim);
    return this;
  }

  // returns true if this can be returned as generated result without modification
  private boolean canGenerate(List<? extends IPrimitive> prims, int vertsPerPrim) {
    switch (mapping) {
      case ALL_SAME:
        return true;
      case PER_PRIM:
        return prims.size() == getNumPrims();
      case PER_PRIM_VERTEX:
        return vertsPerPrim == this.vertsPerPrim && prims.size() == getNumPrims();
      default:
        return false;
    }
  }

  @Override
  public int size() {
    final int numv = getNumVerts();
    return numv == -1 ? Integer.MAX_VALUE : numv;
  }

  @Override
  public Iterator<ElemT> iterator() {
    return new ElemIt();
  }

  private class ElemIt implements Iterator<ElemT> {

    private int primix = 0;
    private int vix = 0;
    /**
     * End, exclusive, of the current prim's vertices. primix advances each time vix crosses it.
     */
    private int nextVEnd = vertsPerPrim;
    private final int vend;

    public ElemIt() {
      int nv = getNumVerts();
      // Under ALL_SAME the iteration is effectively unbounded.
      this.vend = nv == -1 ? Integer.MAX_VALUE : nv;
    }

    @Override
    public boolean hasNext() {
      return vix < vend;
    }

    @Override
    public ElemT next() {
      ElemT elem = getElement(primix, vix);
      vix++;
      if (vix >= nextVEnd) {
        primix++;
        nextVEnd += vertsPerPrim;
      }
      return elem;
    }
  }
  /** Iterates over the prims of this mesh, returning a {@link Prim} view for each. */
  private class PrimIt implements Iterator<IElemSource<ElemT>> {
    private int pix, vix;
    private final int numPrims;

    /** Construct a iterator over all prims, starting at mesh prim #{@code begin}. */
    public PrimIt(int begin) {
      this.pix = begin;
      // vix is kept as pix * vertsPerPrim and advanced in step, so each Prim gets its base vertex
      // without a multiply.
      this.vix = begin * vertsPerPrim;
      this.numPrims = getNumPrims();
    }

    @Override
    public boolean hasNext() {
      return pix < numPrims;
    }

    @Override
    public Prim next() {
      final Prim prim = new Prim<>(ElementMesh.this, pix, vix);
      pix++;
      vix += vertsPerPrim;
      return prim;
    }
  }

  /**
   * Iterator which returns elements taking into account mapping and indices, assuming a fixed prim
   * index.
   */
  private static class PrimElemIt<ElemT> implements Iterator<ElemT> {

    /** prim index, used as index into data for per-prim mapping */
    private final int prim;
    /** current vertex index, used for per-vertex elements, vix < vend */
    private int vix;
    /** exclusive end for element offsets, vix */
    private final int vend;

    private final ElementMesh<ElemT> mesh;

    public PrimElemIt(ElementMesh<ElemT> mesh, int prim, int vbegin) {
      this.mesh = mesh;
      this.prim = prim;
      this.vix = vbegin;
      // Iterates exactly one prim's worth of vertices, whatever the mapping.
      this.vend = vbegin + mesh.vertsPerPrim;
    }

    @Override
    public boolean hasNext() {
      return vix < vend;
    }

    @Override
    public ElemT next() {
      int ix;
      switch (mesh.mapping) {
        case PER_PRIM:
          ix = prim;
          break;
        case PER_PRIM_VERTEX:
          // vix is a mesh-wide vertex index, starting at the prim's vbegin.
          ix = vix;
          break;
        case ALL_SAME:
          ix = 0;
          break;
        default:
          return null;
      }
      ElemT element = mesh.indices.length == 0 ? mesh.elements[ix] : mesh.elements[mesh.indices[ix]];
      vix++;
      return element;
    }
  }

  /** An ElementSource for the elements of a given primitive, for later per-vertex access */
  public static class Prim<ElemT> extends AbstractList<ElemT> implements IElemSource<ElemT>, Serializable {

    static final long serialVersionUID = 1L;

    /** The master ElementMesh */
    public final ElementMesh<ElemT> mesh;

    /** The master prim index, the offset in prims at which these elements apply */
    public final int prim;

    /** The base vertex index for this prim, equivalent to prim * mesh.vertsPerPrim; */
    public final int vbegin;

    public Prim(ElementMesh<ElemT> mesh, int prim, int vbegin) {
      this.mesh = mesh;
      this.prim = prim;
      this.vbegin = vbegin;
    }

    public Prim(ElementMesh<ElemT> mesh, int prim) {
      this(mesh, prim, prim * mesh.vertsPerPrim);
    }

    /** Overridden to return reference equality instead of list equality. */
    @Override
    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * Overridden to return reference hashCode instead of the list hashCode.
     *
     * @see #equals(Object)
     */
    @Override
    public int hashCode() {
      return System.identityHashCode(this);
    }

    @Override
    public IElemSource<ElemT> subset(int offset, int n) {
      return this; // must be same prim
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int prim) {
      return this; // this view has a single prim
    }

    @Override
    public ElemT getPrimVertElement(int prim, int vix) {
      return mesh.getPrimVertElement(this.prim, vix); // prim arg is ignored, uses master prim
    }

    @Override
    public int getNumPrims() {
      return INFINITE;
    }

    @Override
    public IElemSource<ElemT> transform(Class<ElemT> eclass, UnaryOperator<ElemT> tformer) {
      assert false;
      ElementMesh<ElemT> mesh = this.mesh.transform(eclass, tformer);
      return mesh == this.mesh ? this : new Prim<>(mesh, prim, vbegin);
    }

    @Override
    public ElementMesh<ElemT> generate(
        Class<ElemT> eclass,
        List<? extends IPolygon> prims,
        IElemSource<Elements.Orient> orientsrc,
        IPropsSrc props,
        int vertsPerPrim,
        boolean sharedVerts) {
      assert vertsPerPrim == mesh.vertsPerPrim;
      return generate(prim, vbegin, prims.size());
    }

    /**
     * Builds a mesh repeating the elements of one prim.
     *
     * @param prim master prim index
     * @param vbegin base vertex offset
     * @param nprims the total number of prims to be generated; may be > 1
     */
    private ElementMesh<ElemT> generate(int prim, int vbegin, int nprims) {
      int[] newIndices;
      switch (mesh.mapping) {
        case ALL_SAME:
          return mesh;
        case PER_PRIM:
          // Resolved to the physical element index, then repeated for every generated prim.
          int ix = mesh.indices.length > 0 ? mesh.indices[prim] : prim;
          newIndices = new int[nprims];
          Arrays.fill(newIndices, ix);
          return new ElementMesh<>(Mapping.ALL_SAME, mesh.elements, newIndices, mesh.vertsPerPrim);
        case PER_PRIM_VERTEX:
          // base never advances, so each generated prim repeats this same prim's vertex indices.
          // Example: vertsPerPrim 3, vbegin 6, nprims 2, direct gives {6,7,8,6,7,8}.
          int base = vbegin; // base of the first nprims pulled
          newIndices = new int[mesh.vertsPerPrim * nprims];
          for (int i = 0; i < newIndices.length; ) {
            for (int v = 0; v < mesh.vertsPerPrim; v++) {
              final int vix = base + v;
              newIndices[i++] = mesh.indices.length > 0 ? mesh.indices[vix] : vix;
            }
          }
          return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, mesh.elements, newIndices, mesh.vertsPerPrim);
        default:
          assert false;
          return null; // Unknown mapping
      }
    }

    @Override
    public List<ElemT> generate(
        Class<ElemT> eclass,
        List<? extends IPolygon> prims,
        IElemSource<Elements.Orient> orients,
        IPropsSrc props) {
      assert prims.size() > 0;
      assert prims.stream().allMatch(p -> p.getNumVerts() == mesh.vertsPerPrim);
      // A single prim needs no repetition, so the view itself is the list.
      if (prims.size() == 1) return this;
      else return new RepeatedList<>(this, prims.size());
    }

    @Override
    public Iterator<ElemT> iterator() {
      return new PrimElemIt<>(mesh, prim, vbegin);
    }

    @Override
    public ElemT get(int v) {
      int ix;
      switch (mesh.mapping) {
        case PER_PRIM:
          ix = prim;
          break;
        case PER_PRIM_VERTEX:
          // v is the vertex within this prim, 0 to vertsPerPrim - 1.
          ix = vbegin + v;
          break;
        case ALL_SAME:
          ix = 0;
          break;
        default:
          return null;
      }
      return mesh.indices.length == 0 ? mesh.elements[ix] : mesh.elements[mesh.indices[ix]];
    }

    @Override
    public int size() {
      return mesh.vertsPerPrim;
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> other) {
      // Check for common mesh with the other following this prim
      if (other instanceof Prim && ((Prim) other).mesh == mesh && ((Prim) other).prim == prim + 1)
        return mesh.subset(prim, 2);
      else if (other instanceof ElementSubList
          && ((ElementSubList) other).getBaseSource() == mesh
          && ((ElementSubList) other).getOffset() == prim + 1)
        return mesh.subset(prim, ((ElementSubList) other).getNumPrims() + 1);
      else return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> other) {
      // Check for common mesh with the other preceding this prim
      if (other instanceof Prim && ((Prim) other).mesh == mesh && ((Prim) other).prim == prim - 1)
        return mesh.subset(prim - 1, 2);
      else if (other instanceof ElementSubList
          && ((ElementSubList) other).getBaseSource() == mesh
          && ((ElementSubList) other).getEnd() == prim)
        return mesh.subset(
            ((ElementSubList) other).getOffset(), ((ElementSubList) other).getNumPrims() + 1);
      else return null;
    }

    @Override
    public boolean isComposite() {
      return false; // prim is one unit
    }
  }
}
