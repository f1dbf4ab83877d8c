/*
 * Holds one element source per primitive, slot i serving primitive i, and generates elements by
 * running each source on just its own primitive, orientation and properties. The result is lazy:
 * the inner list computes a primitive's elements on access, and the outer flattened list joins
 * them. Access goes by index through one-element sublists, or in sequence through an iterator that
 * walks primitives, properties and orientations in step. Concatenation is always refused, so
 * ElementBuilder never merges it with a neighbour.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.FlattenedList;
import melvotra.util.theUtil;

/** Flattened rep of arbitrary object in which each constituent primitive
 *  is subgenerated from a different set of primitives and properties applied to
 *  it directly */
public class ElementFlattened<ElemT> implements IElemSource<ElemT>, Serializable
{
    static final long serialVersionUID = 1L;

    /**
     * The given array is stored as is and exposed by getArray; the constructor asserts no slot is
     * a mesh covering more than one primitive.
     */
    private final IElemSource<ElemT>[] d_prims;
    
    @SuppressWarnings("unchecked")
    public ElementFlattened(IElemSource<ElemT>[] prims)
    {
        d_prims = prims;
        assert Stream.of(prims).noneMatch(u -> { return u instanceof ElementMesh && ((ElementMesh<?>)u).getNumPrims() > 1; });
    }
    
    public IElemSource<ElemT>[] getArray()
    {
        return d_prims;
    }
    
    @Override
    public int getNumPrims()
    {
        return d_prims.length;
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> elem)
    {
        // Returning null refuses merging; preConcatenate does the same.
        return null;
       
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> elem)
    {
        return null;
    }

    @Override
    public boolean isComposite()
    {
        // Reporting composite makes ElementBuilder expand this into its per-primitive sources.
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ElementFlattened<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> tx)
    {
        IElemSource<ElemT>[] newPrims = theUtil.<IElemSource<ElemT>, IElemSource<ElemT>>
                lazyTransform(d_prims, IElemSource.class, a -> a.transform(type, tx));
        // The identity check reuses this instance when the helper returns the same array.
        return (newPrims == d_prims) ? this : new ElementFlattened<>(newPrims);
    }

    @Override
    public IElemSource<ElemT> subset(int start, int len)
    {
        // The full range returns this, and one primitive returns that primitive's own source; any
        // other range becomes a view over this.
        if(start == 0 && len == d_prims.length) return this;
        else if(len == 1) return getPrimSource(start);
        else return new ElementSubList<ElemT>(this, start, len);
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int prim)
    {
        return d_prims[prim];
    }

    @Override
    public ElemT getPrimVertElement(int prim, int vertex)
    {
        // each sub-source covers a single primitive, so ask it for its first
        return d_prims[prim].getPrimVertElement(0, vertex);
    }

    @Override
    public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrient, IPropsSrc props)
    {
        // Exactly one source per primitive is required.
        assert prims.size() == d_prims.length;
        return new FlattenedList<>(new EList(type, prims, props, primOrient));
    }
    
    
    private class EList extends AbstractList<List<ElemT>>
    {
        private class It implements Iterator<List<ElemT>>
        {
            /**
             * These three iterators advance together, one step per primitive, so each source sees
             * the matching primitive, properties and orientation.
             */
            private Iterator<? extends IPolygon> primit = d_primList.iterator();
            private Iterator<IPrimProps> propit = d_props.iterator();
            private Iterator<IElemSource<Elements.Orient>> orientit = d_primOrients.getPrimIterator();
            private int d_ix = 0;
            
            @Override
            public boolean hasNext()
            {
                return d_ix < d_prims.length;
            }

            @Override
            public List<ElemT> next()
            {
                // The single primitive is passed as a one-element list and its properties are
                // wrapped as uniform ones.
                List<ElemT> result = 
                    d_prims[d_ix].generate(d_type, Collections.singletonList(primit.next()), orientit.next(), new UniformProps(propit.next()));
                d_ix++;
                return result;
            }
        }
        
        private final List<? extends IPolygon> d_primList;
        private final Class<ElemT> d_type;
        private final IPropsSrc d_props;
        private final IElemSource<Elements.Orient> d_primOrients;
        
        
        private EList(Class<ElemT> type, List<? extends IPolygon> primList, IPropsSrc props, IElemSource<Elements.Orient> primOrients)
        {
            d_type = type;
            d_primList = primList;
            d_props = props;
            d_primOrients = primOrients;
        }
        
        @Override
        public List<ElemT> get(int index)
        {
            IPrimProps props = d_props.get(index);
            // Random access takes the index-th primitive and orientation through one-element
            // subranges.
            return d_prims[index].generate(d_type, d_primList.subList(index, index+ 1), d_primOrients.subset(index, 1), new UniformProps(props));
        }

        @Override
        public int size()
        {
            // The source count, which the assertion in generate ties to the primitive count.
            return d_prims.length;
        }
        
        @Override
        public Iterator<List<ElemT>> iterator()
        {
            return new It();
        }
    }
}
