/*
 * Wraps one geometry as a solid rather than a shell. collapse strips directly nested solid
 * wrappers so only one remains, and replace rewraps a new geometry the same way.
 */
package melvotra.geometry.objs;

/** Indicates subtree of shells, with the outermost being "outward" orientated (i.e. filled) */
public class SolidGeom extends AProxyGeom
{
    static final long serialVersionUID = 1L;
    
    public SolidGeom(IGeom g)
    {
       super(g);
       assert g.getNumPrims(6) == 0;
    }
    
    @Override
    public IProxyGeom collapse()
    {
        IGeom geom = this.geom;
        while(geom instanceof SolidGeom) geom = ((SolidGeom)geom).geom;
        return geom == this.geom ? this : new SolidGeom(geom);
    }

    @Override
    protected AProxyGeom replace(IGeom geom)
    {
        return new SolidGeom(geom);
    }

    @Override
    public boolean isShell()
    {
        return false;
    }

}
