/*
 * Constraints on which transforms a geometry may accept: each tests a TransformInfo and adds
 * readable rule text to a shared set. FREE accepts everything, ALIGNED and NONE test with a 1e-06
 * tolerance, and INVERTIBLE defers to the transform. group merges constraints into one that
 * accepts only when every member does, flattening nested composites first.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import melvotra.Intl;
import melvotra.geometry.objs.transform.TransformInfo;

public interface IDOF {
	IDOF FREE = new IDOF() {
		
		@Override
		public boolean accept(TransformInfo info) {
			return true;
		}
		
		@Override
		public void describeRules(Set<String> rules) { }
		
		@Override
		public String toString() {
			return "FREE";
		}
	};
	IDOF ALIGNED = new IDOF() {
		
		@Override
		public boolean accept(TransformInfo info) {
			return GeomUtil.isAxisAligned(info, 1e-06);
		}
		
		@Override
		public void describeRules(Set<String> rules) {
			rules.add(Intl.intl("Rotation must be in 90 degree increments about the X, Y, or Z axis."));
		}
		
		public String toString() {
			return "ALIGNED";
		};
	};
	IDOF NONE = new IDOF() {
		
		@Override
		public boolean accept(TransformInfo info) {
			return GeomUtil.isTranslateScaleOnly(info, 1e-06);
		}
		
		@Override
		public void describeRules(Set<String> rules) {
			rules.add(Intl.intl("Rotation and mirroring are not allowed."));
		}
		
		public String toString() {
			return "NONE";
		};
	};
	IDOF INVERTIBLE = new IDOF() {
		
		@Override
		public boolean accept(TransformInfo info) {
			return info.isInvertible();
		}
		
		@Override
		public void describeRules(Set<String> rules) {
			rules.add(Intl.intl("Transformation must be invertible."));
		}
		
		public String toString() {
			return "INVERTIBLE";
		};
	};
	
	boolean accept(TransformInfo info);
	void describeRules(Set<String> rules);
	
	/**
	 * Combines the given DOFs into one, flattening nested composites
	 * @param csts
	 * @return
	 */
	static IDOF group(Collection<? extends IDOF> csts) {
		// An empty collection constrains nothing, so FREE results; a single element is returned
		// as-is, without flattening even if it is a composite.
		if(csts.isEmpty()) {
			return FREE;
		} else if(csts.size() == 1) {
			return csts.iterator().next();
		} else {
			Set<IDOF> result = new HashSet<>();
			CompositeDOF.flatten(csts, result);
			// The HashSet drops duplicates, so group(NONE, NONE) collapses to NONE itself rather
			// than a composite.
			if(result.isEmpty()) {
				return FREE;
			} else if(result.size() == 1) {
				return result.iterator().next();
			} else {
				return new CompositeDOF(result);
			}
		}
	}
	
	static IDOF group(IDOF... csts) {
		return group(Arrays.asList(csts));
	}
	
	class CompositeDOF implements IDOF {
		private CompositeDOF(Set<? extends IDOF> csts) {
			this.csts = csts;
		}
		
		public final Set<? extends IDOF> csts;
		
		/**
		 * Recursively adds the leaf members of nested composites; duplicates collapse only if
		 * result is a set.
		 */
		public static void flatten(Collection<? extends IDOF> constraints, Collection<IDOF> result) {
			for(IDOF cst : constraints) {
				if(cst instanceof CompositeDOF) {
					flatten(((CompositeDOF)cst).csts, result);
				} else {
					result.add(cst);
				}
			}
		}
		
		@Override
		public int hashCode() {
			// Mixes a constant with the member set's hash, consistent with equals comparing member
			// sets.
			return 0xFA923F ^ csts.hashCode();
		}
		
		@Override
		public boolean equals(Object o) {
			if(o == this) {
				return true;
			} else if(o == null || !o.getClass().equals(getClass())) {
				return false;
			} else {
				return ((CompositeDOF)o).csts.equals(csts);
			}
		}
		
		@Override
		public boolean accept(TransformInfo info) {
			// Logical AND that stops at the first rejecting member.
			for(IDOF cst : csts) {
				if(!cst.accept(info)) {
					return false;
				}
			}
			return true;
		}
		
		@Override
		public void describeRules(Set<String> rules) {
			// Every member contributes its rules; repeated text collapses in the set.
			for(IDOF cst : csts) {
				cst.describeRules(rules);
			}
		};
	}
}
