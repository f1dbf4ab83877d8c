/*
 * Legacy grouped UV data, resolved into a current ElementGroup when it is deserialized.
 * readResolve converts each Entry through one shared PrimConverter, keeping the entry order and
 * each entry's primBegin and primEnd range. It then passes numPrims and the no-UV source to the
 * new group.
 */
package melvotra.legacy.v13.scene3d.geom;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;

import melvotra.geometry.objs.elem.ElementGroup;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;

public class UVGroup implements Serializable {

	static final long serialVersionUID = 1L;
	
	private Entry[] entries;
	private int numPrims;

	/**
	 * One stored entry that covers a primitive range together with the UV generator for that
	 * range.
	 */
	public static class Entry implements Serializable {
	    
        static final long serialVersionUID = 1L;
	    
	    private int primBegin;
	    private int primEnd;
        
	    /**
	     * Holds either a current element source, which is used as is, or a legacy IUVPrim that
	     * still needs conversion.
	     */
	    private Object gen;

        private ElementGroup.Entry<Point2d> convert(PrimConverter converter) {
            IElemSource<Point2d> gen;
            if (this.gen instanceof IElemSource) {
                gen = (IElemSource<Point2d>) this.gen;
            } else {
                // With assertions disabled, a gen of any other type reaches the IUVPrim cast below
                // and throws ClassCastException.
                assert (this.gen instanceof IUVPrim);
                gen = converter.get((IUVPrim) this.gen);
            }
            return new ElementGroup.Entry<>(gen, primBegin, primEnd);
        }
    }

    private Object readResolve() throws ObjectStreamException {
        PrimConverter converter = new PrimConverter();
        ElementGroup.Entry[] entries = new ElementGroup.Entry[this.entries.length];
        
        for (int i = 0; i < this.entries.length; ++i) {
            entries[i] = this.entries[i].convert(converter);
        }
        return new ElementGroup<Point2d>(entries, numPrims, Elements.NO_UV);
    }
}
