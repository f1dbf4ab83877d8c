/*
 * Defines per-prim element data: lookup by prim and vertex, windowing through subset, element
 * transforms, merging with neighbouring sources, and generation of elements for concrete polygons.
 * Default methods convert generated lists to ElementMesh through Elements.toMesh and give list and
 * iterator views over per-prim sources. The INFINITE prim count marks unbounded sources, which the
 * views treat specially.
 */
package melvotra.geometry.objs.elem;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;

/** Source of per-primitive elements.

    Unbounded sources return INFINITE from getNumPrims().
 */
public interface IElemSource<ElemT>
{
    /**
     * Sentinel of -1; any arithmetic on getNumPrims must check for it first, as getPrimList does.
     */
    int    INFINITE = -1;

    default boolean isUnbounded() { return getNumPrims() == INFINITE; }
    int getNumPrims();

    IElemSource<ElemT> subset(int offset, int numPrims);
    IElemSource<ElemT> getPrimSource(int prim);
    /**
     * A prim's single element is taken from its vertex 0.
     */
    default ElemT getPrimElement(int prim) { return getPrimVertElement(prim, 0); }
    ElemT getPrimVertElement(int prim, int vert);

    IElemSource<ElemT> transform(Class<ElemT> elemClass, UnaryOperator<ElemT> xform);
    /**
     * A bounded source must supply exactly one prim per polygon; the list from the four-argument
     * generate is packed into a mesh.
     */
    default ElementMesh<ElemT> generate(Class<ElemT> elemClass, List<? extends IPolygon> prims,
                                        IElemSource<Orient> primOrients, IPropsSrc props,
                                        int nVertsPerPrim, boolean sharedVerts)
    { assert isUnbounded() || prims.size() == getNumPrims();
      return Elements.toMesh(elemClass, generate(elemClass, prims, primOrients, props),
                    nVertsPerPrim, sharedVerts); }

    /**
     * primtype 0 and 1 produce null; other meshes pass their primitives as polygons with
     * sharedVerts true, through an unchecked raw-List cast.
     */
    default ElementMesh<ElemT> generate(Class<ElemT> elemClass, Mesh mesh,
                                        IElemSource<Orient> primOrients, IPropsSrc props)
    { switch (mesh.primtype)
      { case 0: case 1: return null; }
      return generate(elemClass, (List<? extends IPolygon>)(List)mesh.getPrimitives(), primOrients, props,
                      mesh.getNumVertsPerPrim(), true); }
    /**
     * Returns null unless overridden, as ElementUniform does.
     */
    default ElementMesh<ElemT> generate(Class<ElemT> elemClass, IPrimitive prim,
                                        Orient orient, Mesh parentMesh,
                                        IPrimProps props)
    { return null; }

    List<ElemT> generate(Class<ElemT> elemClass, List<? extends IPolygon> prims,
                         IElemSource<Orient> primOrients, IPropsSrc props);

    /**
     * ElementSubList and ElementUniform return null from both concatenation methods when the two
     * sources cannot be merged.
     */
    IElemSource<ElemT> postConcatenate(IElemSource<ElemT> baseSource);
    IElemSource<ElemT> preConcatenate(IElemSource<ElemT> baseSource);

    boolean isComposite();

    default List<IElemSource<ElemT>> getPrimList()
    { int size = getNumPrims();
      // An unbounded source gets Integer.MAX_VALUE as its list size, so the list stays usable.
      if (size == INFINITE) size = Integer.MAX_VALUE;
      return new ElemList<>(this, size);
    }

    default Iterator<IElemSource<ElemT>> getPrimIterator() { return getPrimIterator(0); }

    /**
     * getNumPrims may be INFINITE, in which case the iterator never ends.
     */
    default Iterator<IElemSource<ElemT>> getPrimIterator(int start)
    { return new ElemIterator<>(this,getNumPrims(),start); }

    public static class ElemList<ElemT> extends AbstractList<IElemSource<ElemT>>
    {
        public final IElemSource<ElemT> elems;
        public final int size;
                                                                public ElemList(IElemSource<ElemT> e, int sz)
        { elems=e; size=sz; }

        @Override public IElemSource<ElemT> get(int ix)         { return elems.getPrimSource(ix); }
        @Override public int size()                             { return size; }
    }

    public static class ElemIterator<ElemT> implements Iterator<IElemSource<ElemT>>
    {
        public final IElemSource<ElemT> elems;
        public final int size;
        private int ix;
                                                                public ElemIterator(IElemSource<ElemT> e, int sz, int start)
        { elems=e; size=sz; ix = start; }

        @Override public IElemSource<ElemT> next()              { IElemSource<ElemT> result = elems.getPrimSource(ix); ix++; return result; }
        /**
         * For an unbounded source hasNext is always true, so callers must stop on their own, as
         * ElementSubList.It does with its polygon iterator.
         */
        @Override public boolean hasNext()                      { return size==INFINITE || ix < size; }
    }
}
