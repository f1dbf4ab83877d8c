/*
 * Memoizes the conversion of UV primitives, so that each distinct primitive object is converted
 * only once per converter instance.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.IElemSource;

public class PrimConverter {

    /**
     * Keyed by identity: two equal but separate primitives are converted separately, while one
     * primitive shared by several referrers yields the same source.
     */
    Map<IUVPrim, IElemSource<Point2d>> map = new IdentityHashMap<>();
    Function<IUVPrim, IElemSource<Point2d>> converter = prim -> prim.convert(); 
    
    public IElemSource<Point2d> get(IUVPrim prim) {
        return map.computeIfAbsent(prim, converter);
    }
    
}
