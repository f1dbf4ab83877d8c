/*
 * Legacy empty UV primitive that always converts to the shared no-UV element source.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;

public class UVEmpty implements IUVPrim, Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Anonymous UVUniform whose own readResolve returns the no-UV source directly instead of
	 * converting a stored texture generator.
	 */
	public static UVUniform UV_OBJ = new UVUniform() {
		// A fixed UID lets streamed instances of this anonymous class match it on read.
		static final long serialVersionUID = -8184088928483074446L;

		private Object readResolve() throws ObjectStreamException {
			return Elements.NO_UV;
		}
	};
	
	@Override
	public IElemSource<Point2d> convert() {
		return Elements.NO_UV;
	}

}
