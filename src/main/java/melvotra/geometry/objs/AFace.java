package melvotra.geometry.objs;

import java.util.Collection;

import melvotra.geometry.AABox;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;

/** Base of face primitives. */
public abstract class AFace implements IFace {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return true;
	}

	@Override
	public int getNumPrims(int pmask) {
		return (pmask & FACE) != 0 ? 1 : 0;
	}

	@Override
	public IDOF getDOF() {
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.FREE;
	}

	@Override
	public boolean canExplode() {
		return false;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> c) {
		c.add(this);
		return c;
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super IPrimitive> result) {
		Containment c = test.test(getBoundingBox(new AABox()));
		if(c.positive) {
			result.mark(this, c);
		}
	}

	@Override
	public void getAll(IResult<? super IPrimitive> result) {
		result.mark(this, Containment.INSIDE);
	}
}
