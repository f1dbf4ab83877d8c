/*
 * Interior node: it adds a child collection to the base node's transform, geometry and property
 * set, and getChildren returns the very collection that was passed to the constructor.
 */
package melvotra.geometry.objs.node;

import java.util.Collection;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

public class GeomNodeGroup extends AGeomNode
{
    private static final long serialVersionUID = 1L;
    
    public final Collection<? extends IGeomNode> children;

    public GeomNodeGroup(ITransform transform, IGeom geom, IPropertySet set, Collection<? extends IGeomNode> children)
    {
        super(transform, geom, set);
        // Stored as passed, so later changes to the caller's collection show up through
        // getChildren.
        this.children = children;
    }

    @Override
    public Collection<? extends IGeomNode> getChildren()
    {
        return this.children;
    }

}
