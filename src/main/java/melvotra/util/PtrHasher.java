package melvotra.util;

/**
 * Old (serialized) name of the identity hasher; see {@link IdentityHasher}.
 */
public class PtrHasher<T> implements IHasher<T>
{
    static final long serialVersionUID = 1;

    @Override
    public boolean equal(T t, Object s)
    {
        return IdentityHasher.INSTANCE.equal(t, s);
    }

    @Override
    public int hash(Object obj)
    {
        return IdentityHasher.INSTANCE.hash(obj);
    }
}
