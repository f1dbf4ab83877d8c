package melvotra.io.nativexfer;

// A native object whose state is written in full to its peer whenever it is marked dirty.
public abstract class ANativelyMirrored extends ANativeObject implements INativelyMirrored
{
    static final long serialVersionUID = 1L;

    public ANativelyMirrored()
    {
    }

    protected ANativelyMirrored(Integer key, long objN)
    {
        super(key, objN);
    }
}
