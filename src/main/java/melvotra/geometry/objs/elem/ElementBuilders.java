package melvotra.geometry.objs.elem;

import javax.vecmath.Point2d;
import javax.vecmath.Vector3d;

public class ElementBuilders
{
    /** Builder for UV coordinates, defaulting to none */
    public static ElementBuilder<Point2d> uv()
    {
        return new ElementBuilder<>(Elements.NO_UV);
    }
    
    /** Builder for normals, defaulting to none */
    public static ElementBuilder<Vector3d> normal()
    {
        return new ElementBuilder<>(Elements.NO_NORMAL);
    }
    
    /**
     * Unlike uv and normal, unspecified primitives default to ALL_CREASE rather than an empty
     * value.
     */
    public static ElementBuilder<Boolean> crease()
    {
        return new ElementBuilder<>(Elements.ALL_CREASE);
    }
    
}
