/*
 * Shared defaults for face primitives: each is one FACE primitive when the mask includes FACE,
 * counts as a shell, has free degrees of freedom and explodes to itself.
 */
package melvotra.geometry.objs;

import java.util.Collection;

import melvotra.geometry.objs.transform.TransformInfo;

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
}
