/*
 * Repeats one element for every prim and vertex, so it reports INFINITE prims and returns itself
 * from subset and getPrimSource. Mesh generation ignores the polygons and yields a one-entry array
 * with the ALL_SAME mapping. List generation yields a list that returns the element at every
 * index, with its length equal to the total vertex count of the polygons. Two instances with equal
 * elements merge on concatenation.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.theUtil;

public class ElementUniform<ElemT> implements IElemSource<ElemT>, Serializable
{
    static final long serialVersionUID = 1l;

    public final ElemT element;

    public ElementUniform(ElemT d) { element = d; }

    /**
     * Value equality on the element, null-safe through Objects.equals; concatenation depends on
     * it.
     */
    public boolean equals(Object other)
    { return other==this || (other instanceof ElementUniform && Objects.equals(((ElementUniform)other).element, element)); }

    public int hashCode()
    { return Objects.hashCode(element); }


    @Override public int getNumPrims() { return INFINITE; }

    @Override public IElemSource<ElemT> getPrimSource(int prim)
    { return this; }

    @Override public ElemT getPrimVertElement(int prim, int vert)
    { return element; }

    @Override public IElemSource<ElemT> subset(int offset,
                                                         int primCount)
    { return this; }

    /**
     * Only an equal uniform source merges, and the result is the same either way round, so
     * preConcatenate simply delegates.
     */
    @Override public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> baseSource)
    { return equals(baseSource)? this : null; }

    @Override public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> baseSource)
    { return postConcatenate(baseSource); }

    @Override public boolean isComposite()
    { return false; }

    @Override public ElementUniform<ElemT> transform(
        Class<ElemT> elemClass,
        UnaryOperator<ElemT> xform)
    { ElemT newelem = xform.apply(element);
      // If the operator returns the same element instance, no new source is made.
      return newelem == element? this : new ElementUniform<>(newelem); }

    /**
     * prims, orients, props and sharedVerts do not affect the result; only the vertex count per
     * prim is passed on.
     */
    @Override public ElementMesh<ElemT> generate(
        Class<ElemT> elemClass,
        List<? extends IPolygon> prims,
        IElemSource<Orient> primOrients,
        IPropsSrc props,
        int nVertsPerPrim,
        boolean sharedVerts)
    { return generate(elemClass, nVertsPerPrim); }

    @Override public ElementMesh<ElemT> generate(Class<ElemT> elemClass,
                                        IPrimitive prim, Orient orient,
                                        Mesh parentMesh, IPrimProps props)
    { return generate(elemClass, parentMesh.getNumVertsPerPrim()); }

    /**
     * Array.newInstance builds a real ElemT[] of length 1, since a generic array cannot be created
     * directly; element must be assignable to elemClass or the store fails.
     */
    private ElementMesh<ElemT> generate(Class<ElemT> elemClass,
                                        int nVertsPerPrim)
    { @SuppressWarnings("unchecked")
      ElemT[] elemArr = (ElemT[])Array.newInstance(elemClass, 1);
      elemArr[0] = element;
      return new ElementMesh<>(ElementMesh.Mapping.ALL_SAME, elemArr, nVertsPerPrim); }

    @Override public List<ElemT> generate(
        Class<ElemT> elemClass,
        List<? extends IPolygon> prims,
        IElemSource<Orient> primOrients,
        IPropsSrc props)
    { return new UniformList(prims); }

    /**
     * get ignores ix; only size depends on the prims.
     */
    private class UniformList extends AbstractList<ElemT>
    {
        private final List<? extends IPrimitive> d_prims;

        public UniformList(List<? extends IPrimitive> prims)
        { d_prims = prims; }

        @Override public ElemT get(int ix) { return element; }

        /**
         * size is computed on first call and cached; synchronized so the cache is written and read
         * under one lock. Only polygons are counted, e.g. two triangles and a quad give 10.
         */
        private Integer d_size = null;

        @Override public synchronized int size()
        { if (d_size == null)
          { int result = 0;
            for (IPolygon poly : theUtil.filter(d_prims, IPolygon.class))
                result += poly.getNumVerts();
            d_size = result; }
          return d_size; }
    }
}
