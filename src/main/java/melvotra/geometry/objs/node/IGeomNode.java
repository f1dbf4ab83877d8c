package melvotra.geometry.objs.node;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.objs.GeomUtil;
import melvotra.geometry.objs.IBoxCollector;
import melvotra.geometry.objs.IDOF;
import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.IIsectCollector;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.CancelledException;
import melvotra.util.IPropertySet;
import melvotra.util.ListMap;
import melvotra.util.MappedIterator;
import melvotra.util.Pair;
import melvotra.util.TriFunction;

/**
 * Represents an object node within a hierarchy of potentially many levels. Each
 * node contains geometry with transforms and also relates to its enclosed
 * children nodes (including their transforms). Note that geometry nodes are
 * immutable objects and cannot be changed once constructed.
 */

public interface IGeomNode
{
    /**
     * Bit flags for flatten and quickFlatten, combined with bitwise OR; 3 sets both.
     */
    public static final int OPT_FLATTEN_GEOM_GROUPS = 1;
    public static final int OPT_EXCLUDE_ROOT_XFORM = 1 << 1;
    

    public ITransform getLocalTransform();

    public IGeom getLocalGeom();

    public IPropertySet getLocalElements();

    public Collection<? extends IGeomNode> getChildren();

    /**
     * Recursively applies the given xform to the root and all children, but also
     * executes constant-bake if recommended.
     */
    public default IGeomNode transform(TransformInfo xform)
    {
        ITransform origLocalXform = this.getLocalTransform();
        // The incoming transform goes on the left, so it applies after this node's own transform.
        // The reference check below catches only transforms whose concatenate returns its argument
        // unchanged, as IdentityXform does. An identity matrix wrapped in MatrixXform still yields
        // a new node.
        ITransform newLocalXform = xform.xform.concatenate(origLocalXform);
        
        // some transforms can be ignored
        if(newLocalXform == origLocalXform) return this;
        
        // A bake result that differs from this node is returned in place of the node built below.
        IGeomNode bakeResult = GeomNodeUtil.bakeIfRecommended(xform, this);
        
        if(bakeResult != this) return bakeResult;
        
        // Geometry, elements and children are passed on unchanged; only the local transform is
        // replaced here.
        return GeomNodeUtil.newNode(newLocalXform, this.getLocalGeom(), this.getLocalElements(), this.getChildren());
    }

    /**
     * Quickly apply a transform to the local geom using a transform matrix concat
     * and ignoring children entirely. This can be used safely as long as we
     * eventually transform geom primitives and children.
     */
    public default IGeomNode quickTransform(TransformInfo xform)
    {
        ITransform origLocalXform = this.getLocalTransform();
        // Same ordering as transform, but the bake step is skipped.
        ITransform newLocalXform = xform.xform.concatenate(origLocalXform);
        // some transforms can be ignored
        if(newLocalXform == origLocalXform) return this;
        return GeomNodeUtil.newNode(newLocalXform, this.getLocalGeom(),this.getLocalElements(), this.getChildren());
    }
    
    public default IGeomNode applyLocalGeom(IGeom geom)
    {
        // Reference comparison: the current geom returns this node, while an equal but distinct
        // instance still creates a new node. The same holds for the two methods below.
        if(geom == this.getLocalGeom()) return this;
        return GeomNodeUtil.newNode(this.getLocalTransform(), geom, this.getLocalElements(), this.getChildren());
    }

    public default IGeomNode applyLocalTransform(ITransform xform)
    {
        if(xform == this.getLocalTransform()) return this;
        return GeomNodeUtil.newNode(xform, this.getLocalGeom(), this.getLocalElements(), this.getChildren());
    }

    public default IGeomNode applyLocalElements(IPropertySet elements)
    {
        if(elements == this.getLocalElements()) return this;
        return GeomNodeUtil.newNode(this.getLocalTransform(), this.getLocalGeom(), elements, this.getChildren());
    }

    public default AABox getBoundingBox(final AABox bounds)
    {
        // Children are given result, built from this node's transform info, rather than bounds.
        // The value returned is the bounds argument, not result.
        AABox result = GeomUtil.getBoundsTransformer(this.getLocalTransform().getInfo(), bounds);
        this.getLocalGeom().getBoundingBox(result);
        for(IGeomNode child : this.getChildren())
        {
            child.getBoundingBox(result);
        }
        return bounds;
    }
    
    public default IGeomNode flatten(int flags)
    {
        return GeomNodeUtil.flatten(this, flags);
    }

    public default IGeomNode flatten()
    {
        return this.flatten(0);
    }
    
    
    public default IGeomNode bakeIfRecommended()
    {
        return GeomNodeUtil.bakeIfRecommended(TransformUtil.IDENTITY_INFO,  this);
    }
    
    /**
     * Provides a list of the geometry throughout this hierarchy and their
     * associated transformations as a matched list of a transform and the geometry
     * it applies to. This list should have the same geometry instances each time
     * it is requested, allowing it to be cached by parties who wish to quickly
     * transform the geom themselves without creating new nodes or new bounds
     * instances. Returned list is immutable.
     */
    public default List<Pair<TransformInfo, IGeom>> quickFlatten(int flags)
    {
        return GeomNodeUtil.quickFlatten(this, flags);
    }
    
    public default List<Pair<TransformInfo, IGeom>> quickFlatten()
    {
        return this.quickFlatten(0);
    }
    

    /**
     * Get elements of a particular type.
     */
    public default <T> IElemSource<T> getElements(Elements.ElemProp<T> elementType)
    {
        return this.getLocalElements().get(elementType);
    }

    /**
     * Get count of local prims using the given method of determining primitive
     * count. May return -1 if count cannot be determined by method (often this is
     * because method uses elements which are not present).
     */
    public default int getNumPrims(int method)
    {
        // A -1 from the local geom or any child makes the whole count -1. Local 4 with children of
        // 2 and 3 gives 9. With no children the local count is returned as is, -1 included.
        int result = this.getLocalGeom().getNumPrims(method);
        for(IGeomNode child : this.getChildren())
        {
            int n = child.getNumPrims(method);
            if(result == -1 || n == -1)
            {
                return -1;
            }
            result += n;
        }
        return result;
    }

    public default IDOF getDOF()
    {
        return GeomNodeUtil.getDOF(this);
    }
    
    public default boolean isLeaf()
    {
        // A node with geometry but no children counts as a leaf.
        return this.getChildren().isEmpty();
    }

    /**
     * Picks along a ray from the given start and end points. Hits are sent to the
     * given intersection collector.
     */
    public default void pickPoints(IIsectCollector collector, IIsectFilter filter, Object filterContext, Point3d start, Point3d end, Vector3d dir,
            ITest<AABox> pickTest)
    {
        GeomNodeUtil.pickPoints(this, collector, filter, filterContext, start, end, dir,
                pickTest);
    }

    /**
     * Always returns false.
     */
    @Deprecated
    public default boolean intersectsBox(Object filterContext, IIsectFilter filter, ConvexHull hull)
    {
        // Kept for callers only; it performs no test. pickBox does the hull test.
        return false;
    }
    
    /**
     * Sends primitives that intersect the given hull to the collector.
     */
    public default void pickBox(Object filterContext, IIsectFilter filter, ConvexHull hull, IBoxCollector collector) throws CancelledException 
    {
        GeomNodeUtil.pickBox(this, filterContext, filter, hull, collector);
    }

    /**
     * Apply the given function to each instance of elements in the model of the
     * given type.
     */
    public default <T> IGeomNode applyElements(Elements.ElemProp<T> elementType, BiFunction<Integer, IElemSource<T>, IElemSource<T>> func)
    {
        return GeomNodeUtil.applyElements(elementType, this, func);
    }

    public default IGeomNode applyUVElements(String channelKey, BiFunction<Integer, IElemSource<Point2d>, IElemSource<Point2d>> func)
    {
        return GeomNodeUtil.applyUVElements(channelKey, this, func);
    }

    // convenience wrapper
    public default IGeomNode initUVElements(IElemSource<Point2d> uvElements)
    {
        // The value is an immutable single-entry map keyed by the default UV set name.
        return this.applyUniformProp(Elements.UV, Collections.singletonMap(Elements.DEFAULT_UVSET_NAME, uvElements));
    }
    
    public default IGeomNode applyDefaultUVElements(IElemSource<Point2d> uvs)
    {
        // Wrapped in a supplier that returns the same instance on every call.
        return this.applyDefaultUVElements(() -> uvs);
    }
    
    public default IGeomNode applyDefaultUVElements(Supplier<IElemSource<Point2d>> uvs)
    {
        return this.applyProp(Elements.UV, (node, map) -> {
           // An empty map becomes an immutable single-entry map. Otherwise the map is copied into
           // a ListMap so the original is never modified, and the default entry is added or
           // replaced. The supplier is called each time the function runs.
           if(map.isEmpty()) return Collections.singletonMap(Elements.DEFAULT_UVSET_NAME, uvs.get());
           else
           {
               Map<String, IElemSource<Point2d>> m2 = new ListMap<>(map);
               m2.put(Elements.DEFAULT_UVSET_NAME, uvs.get());
               return m2;
           }
        });
    }

    public default IGeomNode applyUVElements(TriFunction <String, Integer, IElemSource<Point2d>, IElemSource<Point2d>> func)
    {
        return GeomNodeUtil.applyUVElements(this, func);
    }

    public default <T> IGeomNode applyProp(IPropertySet.Prop<T> propType, BiFunction<IGeomNode, T, T> func)
    {
        return GeomNodeUtil.applyProp(propType, this, func);
    }

    public default <T> IGeomNode applyUniformProp(IPropertySet.Prop<T> propType, T value)
    {
        return GeomNodeUtil.applyUniformProp(propType, this, value);
    }

    /**
     * Return a new hierarchy instances containing only non-empty leaf geometry nodes.
     */
    public default <T> IGeomNode prune()
    {
        return GeomNodeUtil.prune(this);
    }

    public default void find(ITest<AABox> search, IResult<? super IPrimitive> collector)
    {
        GeomNodeUtil.find(this, search, collector);
    }
    
    public default void getAll(IResult<? super IPrimitive> collector)
    {
        GeomNodeUtil.getAll(this, collector);
    }
    
    /**
     * Application fn returns null to skip a node. Returns null or empty node if no children.
     */
    public default IGeomNode modify(Function<IGeom, IGeom> fnGeom, Function<IPropertySet, IPropertySet> fnElem)
    {
        return GeomNodeUtil.modify(this, fnGeom, fnElem);
    }
    
    /**
     * Returns sequence of all valid leaf nodes until finished.
     */
    
    public default Iterator<IGeomNode> flatIterator()
    {
        return new GeomNodeUtil.FlatIterator(this);
    }
    
    public default Iterator<IGeom> flatGeomIterator()
    {
        // All flat iterators below map flatIterator, so they share its order and length and can be
        // walked side by side.
        return new MappedIterator<>(this.flatIterator(), node -> node.getLocalGeom());
    }
    
    public default Iterator<IPropertySet> flatElemIterator()
    {
        return new MappedIterator<>(this.flatIterator(), node -> node.getLocalElements());
    }
    
    public default <T> Iterator<IElemSource<T>> flatElemIterator(Elements.ElemProp<T> prop)
    {
        return new MappedIterator<>(this.flatIterator(), node -> node.getElements(prop));
    }

    public default Iterator<Map<String, IElemSource<Point2d>>> flatUVIterator()
    {
        return new MappedIterator<>(this.flatIterator(), node -> node.getLocalElements().get(Elements.UV));
    }
    
    public default Iterator<IElemSource<Point2d>> flatUVIterator(String key)
    {
        // A node whose UV map lacks the key yields Elements.NO_UV rather than null.
        return new MappedIterator<>(this.flatIterator(), node -> node.getLocalElements().get(Elements.UV).getOrDefault(key, Elements.NO_UV));
    }
    
    public default Iterator<ITransform> flatTransformIterator()
    {
        return new MappedIterator<>(this.flatIterator(), node -> node.getLocalTransform());
    }
}
