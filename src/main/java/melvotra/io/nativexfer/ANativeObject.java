package melvotra.io.nativexfer;

import java.io.Serializable;

// Base of Java objects with a native peer. The peer is created with the object (or, from the native
// constructor, connected to an existing native object) and deleted when the object is collected.
public abstract class ANativeObject implements INativeObject, Serializable, Cloneable
{
    static final long serialVersionUID = 1L;

    private NativeObjectHelper d_helper;

    public ANativeObject()
    {
        d_helper = newHelper();
        d_helper.createPeer();
    }

    // Native constructor: a Java peer for the native object objN, which gets a new key.
    protected ANativeObject(Integer key, long objN)
    {
        d_helper = newHelper();
        Native.manager.registerPeer(this, getKey(), objN);
    }

    private NativeObjectHelper newHelper()
    {
        NativeObjectHelper helper = (this instanceof INativelyMirrored)
                ? new NativelyMirroredHelper((INativelyMirrored)this) : new NativeObjectHelper(this);
        keyThis(helper);
        return helper;
    }

    // The helper's key stands for this object, so that reading it back yields this object.
    private void keyThis(NativeObjectHelper helper)
    {
        Native.keygen.returnKey(helper.getKey(), helper);
        Native.keygen.registerKey(this, helper.getKey());
    }

    @Override
    public Integer getKey()
    {
        return d_helper.getKey();
    }

    @Override
    public Class resolveNativeClass()
    {
        return getClass();
    }

    public void nativeConstructed(Class clz)
    {
        d_helper.nativeConstructed(clz);
    }

    public void markNativeDirty()
    {
        d_helper.markNativeDirty();
    }

    public void markNativeClean()
    {
        d_helper.markNativeClean();
    }

    public void dispose()
    {
        Native.manager.deletePeer(this);
    }

    @Override
    public Object clone()
    {
        try {
            ANativeObject obj = (ANativeObject)super.clone();
            obj.d_helper = (NativeObjectHelper)d_helper.clone(obj);
            obj.keyThis(obj.d_helper);
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
