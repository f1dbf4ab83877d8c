package melvotra.geometry.objs;

import java.util.Collection;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

public interface IPrimitive extends IGeom {
	/**
	 * Distinct bits, so the types combine into a mask; ALL_PRIMTYPES is 1 | 2 | 4 = 7.
	 */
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

	/** A single primitive is found when its bounding box passes the test. */
	@Override
	default void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		Containment c = test.test(getBoundingBox(new AABox()));
		// Only containments flagged positive are reported.
		if(c.positive) {
			result.mark(this, c);
		}
	}

	@Override
	default void getAll(IResult<? super IPrimitive> result) {
		// Marks this primitive INSIDE without any test.
		result.mark(this, Containment.INSIDE);
	}
}
