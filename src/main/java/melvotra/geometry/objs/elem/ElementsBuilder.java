/*
 * Accumulates element sources for consecutive runs of prims into one ElementBuilder per fixed
 * property and one per named UV set, then finishes them into a finalized property set.
 * d_primsAdded holds the running prim total. UV builders that appear late or are skipped for some
 * runs are padded with NO_UV up to that total, so every UV set covers the same prims. All adding
 * must happen before finish.
 */
package melvotra.geometry.objs.elem;

import static melvotra.geometry.objs.elem.Elements.FIXED;
import static melvotra.geometry.objs.elem.Elements.UV;
import static melvotra.geometry.objs.elem.Elements.finalizeElements;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.Elements.ElemProp;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;

public class ElementsBuilder
{
    /**
     * A builder is created on first use for each property, seeded with that property's defVal as a
     * source.
     */
    private final Map<ElemProp<?>,ElementBuilder<?>> d_elements = new HashMap<>();
    private final Map<String,ElementBuilder<Point2d>> d_uvElements = new ListMap<>();
    /**
     * Running total of prims appended by add, addRange and next; UV padding compares against it.
     */
    private final int[] d_primsAdded = new int[]{0};

    public ElementsBuilder() {}

    /**
     * Every FIXED property receives nPrims from the given set, but only UV sets present in it are
     * appended; absent ones are padded later.
     */
    public void add(IPropertySet elements, int nPrims)
    {
        for (ElemProp p: FIXED)
            add(p, (IElemSource)elements.get(p), nPrims);

        for (Map.Entry<String, IElemSource<Point2d>> e: elements.get(UV).entrySet())
            addUV(e.getKey(), e.getValue(), nPrims);

        // Advanced after the UV adds, so padding inside addUV covers only prims from earlier
        // calls: after 10 prims, a new set with 5 gets 10 NO_UV then its 5.
        d_primsAdded[0] += nPrims;
    }

    /**
     * Same as add but takes prims start to start+count through subset on each source.
     */
    public void addRange(IPropertySet elements, int start, int count)
    {
        for (ElemProp p: FIXED)
            add(p, ((IElemSource)elements.get(p)).subset(start, count), count);

        for (Map.Entry<String, IElemSource<Point2d>> e: elements.get(UV).entrySet())
            addUV(e.getKey(), e.getValue().subset(start, count), count);

        d_primsAdded[0] += count;
    }

    private static final Function<ElemProp<?>,ElementBuilder<?>> s_newBuilder =
                p -> new ElementBuilder<>((IElemSource)p.defVal);

    private final Function<String,ElementBuilder<Point2d>> s_newUVBuilder =
                p -> ElementBuilders.uv();

    /** Fill out builder to match the current total of prims added. */
    private void matchPrimCount(ElementBuilder<Point2d> uvs)
    {
        if (uvs.getNumPrims() < d_primsAdded[0])
            uvs.add(Elements.NO_UV, d_primsAdded[0] - uvs.getNumPrims());
    }


    /**
     * Does not advance d_primsAdded; the unchecked cast relies on each property's builder having
     * been created for the same element type.
     */
    public <ElemT> void add(ElemProp<ElemT> prop, IElemSource<ElemT> source,
                                                   int nPrims)
    {
        ((ElementBuilder<ElemT>)d_elements.computeIfAbsent(prop, s_newBuilder))
                .add(source, nPrims);
    }

    public void addUV(String named, IElemSource<Point2d> source,
                                    int nPrims)
    {
        ElementBuilder<Point2d> uv = d_uvElements.computeIfAbsent(named, s_newUVBuilder);
        matchPrimCount(uv);
        uv.add(source, nPrims);
    }

    /**
     * Advances the total without touching any builder; UV sets are padded for these prims at their
     * next addUV or at finish.
     */
    public void next(int nPrims)
    { d_primsAdded[0] += nPrims; }

    public IPropertySet finish()
    {
        IPropertySet send = Elements.newElements();

        for (Map.Entry<ElemProp<?>,ElementBuilder<?>> e: d_elements.entrySet())
            send.setIfNotDefault((IPropertySet.Prop)e.getKey(), e.getValue().finish());

        Map<String,IElemSource<Point2d>> uv = new ListMap<>();
        for (Map.Entry<String,ElementBuilder<Point2d>> e: d_uvElements.entrySet())
        {
            // Pads each UV set to the final total, so a set last added early still covers all
            // prims.
            matchPrimCount(e.getValue());
            uv.put(e.getKey(), e.getValue().finish());
        }
        send.setIfNotDefault(UV, uv);

        return finalizeElements(send);
    }
}
