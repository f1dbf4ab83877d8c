package melvotra.util;

/**
 * Hasher that uses the object's own equals() and a scrambled hashCode().
 */
public class JavaHasher<T> implements IHasher<T>
{
    static final long serialVersionUID = 1;

    
    public static final JavaHasher INSTANCE = new JavaHasher();
    protected JavaHasher()
    {
    }


    @Override
    public boolean equal(T htobj, Object s)
    {
        // With both arguments null this returns true. A null htobj with a non-null s throws
        // NullPointerException.
        return htobj == s || htobj.equals(s);
    }


    @Override
    public int hash(Object thisObject)
    {
        // A null object throws NullPointerException here.
        int h = thisObject.hashCode();

        // The mixing depends only on hashCode(), so objects that are equal still get equal hashes.
        h = h + ~(h << 9); // avalanche the bits of the hash code
        h = h ^ (h >>> 14);
        h = h + (h << 4);
        h = h ^ (h >>> 10);
        return h;
    }
};
