/*
 * Links a Java base object to its native peer. The helper holds the key under which the peer is
 * created through Native.manager, plus a dirty flag meaning the Java state still has to be written
 * to the peer. Deserialization and clone each create a peer, and finalization queues its deletion.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.io.ObjectInputStream;

public class NativeObjectHelper extends NativeKeyedObject
{
	private boolean d_nativeDirty = false;

	private INativeObject d_baseObject;

	public NativeObjectHelper(INativeObject obj)
	{
		d_baseObject = obj;
	}

	public void nativeConstructed(Class clz)
	{
		// Only a construction of the base object's own resolved native class sets the dirty flag;
		// other classes are ignored.
		if (clz.equals(d_baseObject.resolveNativeClass()) == true) {
			markNativeDirty();
		}
	}

	public void createPeer()
	{
		Native.manager.createPeer(d_baseObject.resolveNativeClass(), getKey());
	}

	@Override
    protected void finalize() throws Throwable
	{
		Native.manager.deletePeer(d_baseObject);

		super.finalize();
	}
	
	protected INativeObject getBaseObject()
	{
		return d_baseObject;
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();

		createPeer();
	}

	public Object clone(INativeObject newBase)
	{
		// Clone Keyable to get key:
		NativeObjectHelper nativeObject = (NativeObjectHelper)super.clone();
        nativeObject.d_baseObject = newBase;
        // The clone already has a fresh key from NativeKeyedObject.clone, so the new peer is
        // created under that key and then marked dirty.
        nativeObject.createPeer();
        nativeObject.markNativeDirty();

		return nativeObject;
	}

	// Tracks whether the Java state is out of sync with the native peer.

	public void markNativeDirty()
	{
		d_nativeDirty = true;
	}

	public void markNativeClean()
	{
		d_nativeDirty = false;
	}

	public final boolean isNativeDirty()
	{
		return d_nativeDirty;
	}
}
