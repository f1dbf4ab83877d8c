/*
 * Gives each object an integer key from the shared Native.keygen generator, so that get can find
 * the object again by that key. A key is assigned at construction, again after deserialization
 * because the field is transient, and anew for each clone. Finalization returns the key to the
 * generator.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import melvotra.util.Keyable;

public class NativeKeyedObject implements Serializable, Keyable, Cloneable
{
	static final long serialVersionUID = 1L;

	/**
	 * This field stays null until a key is assigned. It is not serialized, so readObject must
	 * assign a new key.
	 */
	private transient Integer d_key = null;

	public NativeKeyedObject()
	{
		ensureKeyed();
	}
	
	/**
	 * A non-null key is registered under this object as given. A null key falls back to generating
	 * a new one.
	 */
	protected NativeKeyedObject(Integer key)
	{
		if (key == null) {
			ensureKeyed();
		} else {
			d_key = key;
			Native.keygen.registerKey(this, key);
		}
	}

	protected void ensureKeyed()
	{
		if (d_key != null) {
			return;
		}

		d_key = Native.keygen.generateKey(this);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
	{
		stream.defaultReadObject();

		ensureKeyed();
	}

	@Override
    protected void finalize() throws Throwable
	{
	    Native.keygen.returnKey(d_key, this);
	    d_key = null;
    }

	public static Keyable get(int key)
	{
		return Native.keygen.get(key);
    }

	@Override
	public Integer getKey()
	{
		return d_key;
	}
	
	@Override
    public Object clone()
	{
	    NativeKeyedObject obj= null;
	    try
	    {
            obj = (NativeKeyedObject)super.clone();
            // The field is cleared first so that ensureKeyed does not return early. That way the
            // clone gets its own key instead of sharing the original's.
            obj.d_key = null;
            obj.ensureKeyed();
	    }
	    catch (CloneNotSupportedException e)
	    {
	    }
	    
		return obj;
    }

}
