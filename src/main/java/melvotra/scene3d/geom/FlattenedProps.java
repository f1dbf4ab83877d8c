/*
 * Holds one property entry per primitive in the array passed in, stored without a copy.
 * getUniformCount measures the run of equal entries starting at an index. subset and flatten hand
 * back this object or its own array when the full length is asked for.
 */
package melvotra.scene3d.geom;

import java.util.Arrays;
import java.util.Iterator;

import melvotra.util.theUtil;

public class FlattenedProps implements IPropsSrc {
	static final long 		serialVersionUID = 1L;

	private final IPrimProps[] d_props;
	
	public FlattenedProps(IPrimProps ... props) {
		d_props = props;
	}
	
	@Override
	public IPrimProps get(int i) { return d_props[i]; }

	public boolean isUniform(int index, int count) {
		// Only a one-entry range counts as uniform; runs of equal entries are not checked here.
		return count == 1;
	}
	
	@Override
	public int getUniformCount(int index, int count) {
		int result = 1;
		int end = index + count;
		
		IPrimProps t = d_props[index];
		// Example: entries A,A,B with index 0 and count 3 give 2, since the loop stops at the
		// first entry that differs.
		for(int i = index+1; i < end; i++) {
			if(d_props[i].equals(t)) {
				result++;				
			} else {
				break;
			}
		}
				
		return result;
	}
	
	@Override
	public IPropsSrc subset(int offset, int count) {
		if(offset == 0 && count == d_props.length) {
			return this;
		}
		return IPropsSrc.super.subset(offset, count);
	}

	public IPrimProps[] getAll() {
		return d_props;
	}
	
	@Override
	public IPrimProps[] flatten(int count) {
		if(count == d_props.length) {
			return d_props;
		} else { 
			// A shorter count truncates, and a longer count pads the copy with nulls.
			return Arrays.copyOf(d_props, count);
		}
	}

	@Override
	public Iterator<IPrimProps> iterator() {
		return theUtil.iterator(d_props);
	}
}
