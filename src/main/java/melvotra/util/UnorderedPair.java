/*
 * Pair whose equality ignores order, so (a, b) equals (b, a); hashCode adds both hashes, which is
 * symmetric and so agrees with equals.
 */
package melvotra.util;

public class UnorderedPair<T1, T2> extends Pair<T1, T2> {
	
	public UnorderedPair(T1 p1, T2 p2) {
		super(p1, p2);
	}

	public boolean equals(Object obj) {
		if (obj instanceof UnorderedPair) {
			UnorderedPair pair = (UnorderedPair)obj;
			return (v1.equals(pair.v1) && v2.equals(pair.v2)) || (v1.equals(pair.v2) && v2.equals(pair.v1));
		}
		return false;
	}

	public int hashCode() {
		return v1.hashCode() + v2.hashCode();
	}
	
}
