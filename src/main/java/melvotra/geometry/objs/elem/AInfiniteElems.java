/*
 * Base for element sources not tied to a primitive count: getNumPrims reports INFINITE, and
 * subsetting, per-primitive lookup and transforms all return this same source. Values are produced
 * on demand by the subclass's streaming generate, which both list-building generate methods feed.
 * Concatenation only merges with an equal source.
 */
package melvotra.geometry.objs.elem;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.scene3d.geom.IPropsSrc;

/** base class for unbounded element specifications */
public abstract class AInfiniteElems<T> implements IElemSource<T>
{
    @Override
    public IElemSource<T> getPrimSource(int prim)
    {
        return this;
    }

    @Override
    public T getPrimVertElement(int prim, int vertex)
    {
        // Stored per-vertex lookup is unsupported here; with assertions disabled the call returns
        // null.
        assert false : this.getClass().getSimpleName() + " cannot be used to retrieve vertex elements - they must be generated instead";
        return null;
    }

    @Override
    public IElemSource<T> subset(int start, int length)
    {
        return this;
    }

    @Override
    public IElemSource<T> transform(Class<T> type, UnaryOperator<T> tx)
    {
        return this;
    }

    @Override
    public int getNumPrims()
    {
        return INFINITE;
    }

    @Override
    public IElemSource<T> postConcatenate(IElemSource<T> elem)
    {
        // Two equal sources merge into this one; anything else returns null, which tells
        // ElementBuilder to keep them as separate entries.
        return this.equals(elem) ? this : null;
    }

    @Override
    public IElemSource<T> preConcatenate(IElemSource<T> elem)
    {
        return postConcatenate(elem);
    }

    @Override
    public boolean isComposite()
    {
        return false;
    }
    
    @Override
    public ElementMesh<T> generate(Class<T> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrient, IPropsSrc props, int vtxPerPrim, boolean includePrimElems)
    {
        @SuppressWarnings("unchecked")
        T[] fld = (T[]) Array.newInstance(type, prims.size() * vtxPerPrim);
        switch(vtxPerPrim)
        {
        case 0:
        case 1:
        case 2:
            // Below three vertices per primitive nothing is generated and every slot gets the
            // default value.
            Arrays.fill(fld, getDefVal());
            break;
        default:
            // A one-element array is a mutable index the lambda can advance, since captured locals
            // must be effectively final. The subclass has to emit exactly one value per slot: more
            // overruns the array, and fewer leave slots null.
            int[] ix = {0};
            generate(type, prims, primOrient, props, x -> {
                fld[ix[0]] = x;
                ix[0]++;
            });
            break;
        }

        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, fld, vtxPerPrim);
    }

    @Override
    public List<T> generate(Class<T> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrient, IPropsSrc props)
    {
        ArrayList<T> result = new ArrayList<>();
        generate(type, prims, primOrient, props, result::add);
        return result;
    }
    
    protected abstract T getDefVal();

    /** generate suitable element values for given primitives and properties */
    public abstract void generate(Class<T> type, List<? extends IPrimitive> prims, IElemSource<Elements.Orient> primOrient, IPropsSrc props, Consumer<T> out);

}
