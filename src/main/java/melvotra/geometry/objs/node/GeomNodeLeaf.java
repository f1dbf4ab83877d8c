/*
 * Childless node: getChildren yields an empty immutable list and isLeaf answers true directly.
 */
package melvotra.geometry.objs.node;

import java.util.Collection;
import java.util.Collections;

import melvotra.geometry.objs.IGeom;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.util.IPropertySet;

public class GeomNodeLeaf extends AGeomNode
{
    private static final long serialVersionUID = 1L;

    public GeomNodeLeaf(ITransform transform, IGeom geom, IPropertySet set)
    {
        super(transform, geom, set);
    }

    @Override
    public Collection<? extends IGeomNode> getChildren()
    {
        return Collections.emptyList();
    }
    
    /**
     * Gives the same answer as the interface default, which tests for an empty child list, without
     * making that call.
     */
    @Override
    public boolean isLeaf()
    {
        return true;
    }
}
