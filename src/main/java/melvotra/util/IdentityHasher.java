package melvotra.util;

/**
 * Hasher that hashes based on identity comparison between objects.
 */
public final class IdentityHasher<V> implements IHasher<V>
{
    
    /**
     * Raw shared instance; the class holds no state, so one instance serves every element type.
     */
    public static final IdentityHasher INSTANCE = new IdentityHasher();
    
    
    @Override
    public boolean equal(V t, Object s)
    {
        // An overridden equals or hashCode on the element is ignored. Both methods here use
        // identity only.
        return t == s;
    }


    
    @Override
    public int hash(Object thisObject)
    {
        return System.identityHashCode(thisObject);
    }
};
