/*
 * Native-backed 3D object whose bounds and visibility are read and set through Native.manager
 * calls named by its Methods enum.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.geometry.AABox;
import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class Object3D extends ANativeObject implements IObject
{
	public Object3D() {}

	protected Object3D(Integer key, long handle)
	{
		super(key, handle);
	}

	@Override
	public Class resolveNativeClass()
	{
		return Object3D.class;
	}

	public AABox getBoundingBox()
	{
		// Fills a fresh BoundsCalculator and returns its result.
		return getBounds(new BoundsCalculator()).getBounds();
	}

	public BoundsCalculator getBounds(BoundsCalculator calculator)
	{
		Native.manager.execMethod(Object3D.class, this, Methods.getBounds, new Object[] {calculator});
		// Returns the calculator it was given, after passing it to the native getBounds call.
		return calculator;
	}

	public void setVisible(boolean visible)
	{
		Native.manager.execMethod(Object3D.class, this, Methods.setVisible, new Object[] { visible });
	}

	public boolean isVisible()
	{
		// Reads the native reply as one boolean.
		return Native.manager.exec(Object3D.class, this, Methods.isVisible, ABufferedNativeStream::readBoolean, new Object[0]);
	}
	
	private static enum Methods
	{
		getBounds,
		setVisible,
		isVisible;
	}
}
