/*
 * Base node that keeps one transform, one geometry and one property set in final fields and hands
 * each back unchanged from its local getter. Subclasses add only getChildren, so a node's local
 * state cannot change after construction.
 */
package melvotra.geometry.objs.node;

import java.io.Serializable;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

abstract public class AGeomNode implements IGeomNode, Serializable
{
    private static final long serialVersionUID = 1L;
    
    public final ITransform xform;
    public final IGeom geom;
    public final IPropertySet elements;
    
    public AGeomNode(final ITransform xform, final IGeom geom, final IPropertySet elements)
    {
        this.geom = geom;
        this.elements = elements;
        this.xform = xform;
    }

    @Override
    public IPropertySet getLocalElements()
    {
        return this.elements;
    }

    @Override
    public IGeom getLocalGeom()
    {
        return this.geom;
    }

    @Override
    public ITransform getLocalTransform()
    {
        return this.xform;
    }

}
