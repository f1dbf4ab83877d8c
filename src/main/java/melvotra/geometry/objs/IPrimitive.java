package melvotra.geometry.objs;

import java.util.Collection;

import melvotra.geometry.objs.transform.TransformInfo;

public interface IPrimitive extends IGeom {
	byte
	FACE = 1, CURVE = 2, VERTEX = 4;
	/** bitmask: all the primitives */
	byte
	ALL_PRIMTYPES = FACE | CURVE | VERTEX;
	
	/**
	 * 
	 * @param pmask bitmask on which primitives to count
	 * @return
	 */
	@Override
	int getNumPrims(int pmask);
	
	
	@Override
	boolean canExplode();
	@Override
	Collection<IGeom> explode(Collection<IGeom> c);
	
	@Override
	IPrimitive transform(TransformInfo info, int xEditFlags);
}
