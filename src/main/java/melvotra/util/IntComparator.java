package melvotra.util;

/**
 * Primitive counterpart of Comparator, so int arguments are compared without boxing.
 */
public interface IntComparator
{
    // Returns zero if equal, negative if a < b, positive if a > b.
    public int compare(int a, int b);
}
