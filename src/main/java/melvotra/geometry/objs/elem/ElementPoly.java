/*
 * Holds one element per vertex of a single polygon and serves that same array for every prim: prim
 * and subset lookups return this object, and element lookups index the array by vertex alone. The
 * two generate methods expand the array across a list of polygons, either as a mesh whose indices
 * repeat 0..n-1 per prim or as a list repeated once per prim. transform builds a new object only
 * when the transformed array is not the current one.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.RepeatedList;
import melvotra.util.theUtil;

/**
 * An ElementSource class holding one element per vertex of a single polygon. There are no
 * primitives, only vertices.
 */
public class ElementPoly<ElemT> implements IElemSource<ElemT>, Serializable {

    static final long serialVersionUID = 1L;

    public final ElemT[] elements;

    /**
     * The varargs array is stored as given, not copied, so it is shared with the caller.
     */
    public ElementPoly(ElemT... elems) {
        assert elems.length > 0;
        elements = elems;
    }

    @Override
    public int getNumPrims() {
        return INFINITE;
    }

    @Override
    public boolean isComposite() {
        return false;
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
    public IElemSource<ElemT> subset(int primix, int nprims) {
        return this;
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int prim) {
        return this;
    }

    @Override
    public ElemT getPrimVertElement(int prim, int vert) {
        // The prim argument is ignored; vert must be below elements.length, so vert 3 on a
        // triangle throws.
        return elements[vert];
    }

    /**
     * Generates an {@link ElementMesh} repeating these per-vertex elements for the given polygons.
     */
    @Override
    public ElementMesh<ElemT> generate(Class<ElemT> eclass, List<? extends IPolygon> prims, IElemSource<Elements.Orient> orients, IPropsSrc props,
            int vertsPerPrim, boolean sharedVerts) {
        assert !prims.isEmpty()
                && vertsPerPrim == elements.length;
        // A single prim needs no index array, so the mesh reads elements directly.
        if (prims.size() == 1) return new ElementMesh<>(
                ElementMesh.Mapping.PER_PRIM_VERTEX,
                elements,
                vertsPerPrim);
        // For three polygons of four vertices, vindex is 0,1,2,3 repeated three times, twelve
        // entries, so vertex v of each prim maps to elements[v]; the outer loop advances only
        // through x++ in the inner loop.
        int[] vindex = new int[vertsPerPrim*prims.size()];
        for (int x = 0; x < vindex.length; )
            for (int v = 0; v < vertsPerPrim; v++)
                vindex[x++] = v;
        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, elements, vindex, vertsPerPrim);
    }

    /**
     * List of elements for this primitive type, where index in list is vertex number.
     * Only valid for {@link IPolygon} primitives.
     */
    @Override
    public List<ElemT> generate(Class<ElemT> eclass, List<? extends IPolygon> prims, IElemSource<Elements.Orient> orients, IPropsSrc props) {
        // An empty prim list returns early, before the assertion, unlike the mesh variant, which
        // asserts a non-empty list.
        if (prims.isEmpty()) return Collections.emptyList();
        assert prims.stream().allMatch(p -> p instanceof IPolygon && elements.length == p.getNumVerts());
        List<ElemT> elist = Arrays.asList(elements);
        // Arrays.asList wraps the array without copying, so the list reflects later writes to
        // elements.
        return (prims.size() == 1) ? elist : new RepeatedList<>(elist, prims.size());
    }

    @Override
    public ElementPoly<ElemT> transform(Class<ElemT> eclass, UnaryOperator<ElemT> tformer) {
        ElemT[] newelems = theUtil.lazyTransform(elements, eclass, tformer);
        return newelems == elements ? this : new ElementPoly<>(newelems);
    }
}
