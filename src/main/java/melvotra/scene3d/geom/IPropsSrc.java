/*
 * Indexed, serializable source of per-primitive properties that can be counted, sliced and
 * flattened.
 */
package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.Iterator;

public interface IPropsSrc extends Serializable, Iterable<IPrimProps> {
	IPrimProps get (int i);

	int getUniformCount (int from, int len);

	default IPropsSrc subset(int from, int len) {
		if (len == 1)
			return new UniformProps(get(from));

		return new PropsSubList(this, from, len);
	}

	IPrimProps[] flatten(int maxCount);

	/**
	 * Reads get(0), get(1) and so on in order; hasNext always reports true, so callers must bound
	 * the loop themselves.
	 */
	default Iterator<IPrimProps> iterator() {
		return new Iterator<IPrimProps>() {
			private int d_ix = 0;

			@Override
			public boolean hasNext() {
				return true;
			}

			@Override
			public IPrimProps next() {
				IPrimProps p = get(d_ix);
				d_ix++;
				return p;
			}
			
		};
	}
}
