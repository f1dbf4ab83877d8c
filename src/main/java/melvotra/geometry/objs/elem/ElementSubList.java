/*
 * Presents a contiguous window of prims from another element source as a source of its own: prim
 * indexes are shifted by the window offset and forwarded to the base. Element generation walks the
 * window one prim at a time. It asks the base's per-prim source to generate for a single polygon,
 * then joins the per-prim lists into one list. Transform pushes the operator into the base and
 * rewraps it. Concatenation merges two adjacent windows over the same base instance into a single
 * base subset.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.FlattenedList;

public class ElementSubList<ElemT> implements IElemSource<ElemT>, Serializable
{
    static final long serialVersionUID = 1l;

    private final IElemSource<ElemT> d_baseList;        public IElemSource<ElemT> getBaseSource() { return d_baseList; }
    private final int d_offset;                         public int getOffset() { return d_offset; }
    /**
     * One past the last base prim in the window; for example offset 3 and length 4 give 7, which
     * preConcatenate compares against the following window's offset.
     */
    private final int d_length;                         public int getEnd() { return d_offset+d_length; }

    @Override public int getNumPrims() { return d_length; }

    /**
     * prim is relative to the window, so prim 0 reads base prim d_offset.
     */
    @Override public ElemT getPrimVertElement(int prim, int vert)
    { return d_baseList.getPrimVertElement(d_offset+prim, vert); }

    @Override public IElemSource<ElemT> getPrimSource(int prim)
    { return d_baseList.getPrimSource(prim+d_offset); }

    public ElementSubList(IElemSource<ElemT> baseList, int offset, int length)
    { d_baseList = baseList; d_offset = offset; d_length = length; }

    /**
     * offset is window-relative; asking for the whole window returns this, otherwise the request
     * is rebased onto the base, e.g. subset(2,3) of a window at offset 5 becomes base.subset(7,3).
     */
    @Override public IElemSource<ElemT> subset(int offset, int length)
    { return (offset != 0 || length != d_length)? d_baseList.subset(offset + d_offset, length)
                                                : this; }

    /**
     * polys must hold exactly one polygon per window prim; the EList of per-prim lists is exposed
     * through FlattenedList as a single List<ElemT>.
     */
    @Override public List<ElemT> generate(
        Class<ElemT> elemClass,
        List<? extends IPolygon> polys,
        IElemSource<Orient> primOrients,
        IPropsSrc props)
    { assert polys.size() == d_length;
      return new FlattenedList<>(new EList(elemClass, polys, primOrients, props)); }

    /**
     * Entry ix pairs window prim ix with polys.get(ix), orient prim ix and props entry ix, so
     * callers must supply those three aligned to the window, not to the base.
     */
    private class EList extends AbstractList<List<ElemT>>
    {
        private final Class<ElemT> type;
        private final List<? extends IPolygon> prims;
        private final IElemSource<Orient> primOrients;
        private final IPropsSrc props;

        public EList(Class<ElemT> type, List<? extends IPolygon> prims,
                     IElemSource<Orient> primOrients, IPropsSrc props)
        { this.type = type; this.prims = prims; this.primOrients = primOrients;
          this.props = props; }

        @Override public int size() { return d_length; }

        @Override public List<ElemT> get(int ix)
        {
            // Only the base lookup adds d_offset; orients and props are indexed by ix because they
            // already match the window, and UniformProps lets the one-polygon generate see this
            // prim's props.
            return d_baseList.getPrimSource(d_offset+ix).
                    generate(type, prims.subList(ix, ix+1), // 1 poly
                             primOrients.getPrimSource(ix),
                             new UniformProps(props.get(ix)));
        }

        /**
         * Walks the four sources in step instead of doing an indexed getPrimSource lookup per
         * entry.
         */
        @Override public Iterator<List<ElemT>> iterator()
        { return new It(); }

        private class It implements Iterator<List<ElemT>>
        {
            private final Iterator<IElemSource<ElemT>> elemit;
            private final Iterator<? extends IPolygon> polyit;
            private final Iterator<IPrimProps> propit;
            private final Iterator<IElemSource<Orient>> orientit;

            private It()
            {
                // Starting the base iterator at d_offset makes its first item line up with the
                // first polygon.
                elemit = d_baseList.getPrimIterator(d_offset);
                polyit = prims.iterator();
                propit = props.iterator();
                orientit = primOrients.getPrimIterator();
            }

            /**
             * Only the polygon iterator decides the length; the element, props and orient
             * iterators must yield at least as many items.
             */
            @Override public boolean hasNext() { return polyit.hasNext(); }

            @Override public List<ElemT> next()
            { return elemit.next().generate(type, Collections.singletonList(polyit.next()),
                                            orientit.next(), new UniformProps(propit.next())); }
        }
    }

    @Override public IElemSource<ElemT> transform(
            Class<ElemT> elemClass, UnaryOperator<ElemT> xform)
    { IElemSource<ElemT> newBase = d_baseList.transform(elemClass, xform);
      // Returning this when the base is unchanged keeps identity, which the concatenation checks
      // rely on.
      return newBase == d_baseList? this : new ElementSubList<ElemT>(newBase, d_offset, d_length); }

    /**
     * Succeeds only when baseSource is a window over the same base instance starting exactly at
     * this window's end: [2,5) followed by [5,9) becomes base.subset(2,7). Otherwise null signals
     * that no merge is possible.
     */
    @Override public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> baseSource)
    { if (baseSource instanceof ElementSubList
          && ((ElementSubList)baseSource).d_baseList == d_baseList
          && ((ElementSubList)baseSource).d_offset == d_offset + d_length)
        return d_baseList.subset(d_offset, d_length + ((ElementSubList)baseSource).d_length);
      else
        return null; }

    /**
     * Mirror of postConcatenate with baseSource in front: [2,5) before this [5,9) gives
     * base.subset(2,7).
     */
    @Override public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> baseSource)
    { if (baseSource instanceof ElementSubList
          && ((ElementSubList)baseSource).d_baseList == d_baseList
          && d_offset == ((ElementSubList)baseSource).getEnd())
        return d_baseList.subset(((ElementSubList)baseSource).d_offset,
                                 ((ElementSubList)baseSource).d_length + d_length);
      else
        return null; }

    @Override public boolean isComposite()
    { return d_baseList.isComposite(); }

    @Override public Iterator<IElemSource<ElemT>> getPrimIterator(int start)
    { return new PrimIt(start); }

    /**
     * start and ix are window-relative; hasNext stops at d_length so the base iterator is never
     * read beyond the window.
     */
    private class PrimIt implements Iterator<IElemSource<ElemT>>
    {
        private final Iterator<IElemSource<ElemT>> elemit;
        private int ix;

        private PrimIt(int start)
        { ix = start; elemit = d_baseList.getPrimIterator(d_offset+ix); }

        @Override public boolean hasNext() { return ix < d_length; }

        @Override public IElemSource<ElemT> next()
        { IElemSource<ElemT> result = elemit.next(); ix++; return result; }
    }
}
