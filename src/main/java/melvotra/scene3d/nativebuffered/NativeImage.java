/*
 * Native mirror of an IImage. The constructor flushes pending native calls, runs setData through
 * Native.invokeAndWait, then queues setFilename with the image's filename. setData hands native
 * code either a filename or the whole image data in a buffer, along with an encryption flag.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.image.IImage;
import melvotra.io.FileSystem;
import melvotra.io.IOUtil;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IFileSrc;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.Pair;

public class NativeImage extends ANativeObject
{
	static final long serialVersionUID = 1;
	/**
	 * Null for instances built from a key and handle.
	 */
	private final IImage d_baseImage;
	
	private static final int method_setFilename = 1;
	
	protected NativeImage(IImage base)
	{
		d_baseImage = base;
		Native.manager.flush();
		
		Native.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				setData(base);
			}
		});
		
		Native.manager.execMethod(NativeImage.class, this, method_setFilename, new Object[] { base.getFilename() });
	}
	
	protected NativeImage(Integer key, long handle)
	{
		super(key ,handle);
		d_baseImage = null;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Class resolveNativeClass() { return NativeImage.class; }
	
	public IImage getBaseImage() { return d_baseImage; }
	
	protected void setData(IImage image) {
		IStreamSrc src = image.getSource();
		boolean encrypted = false;
		// A decrypting source is unwrapped to its base, and the encrypt flag passed on records
		// that it was wrapped.
		if(src instanceof DecryptStreamSrc) {
			encrypted = true;
			src = ((DecryptStreamSrc) src).getBaseSource();
		}
		// Only files on a FileSystem are passed by name; any other source is loaded into a buffer
		// in native byte order.
		if(src instanceof IFileSrc && ((IFileSrc) src).getFileSystem() instanceof FileSystem)
		{
			IFileSrc fileSrc = (IFileSrc) src;
			associateFilename(getKey(), fileSrc.getFilename(), encrypted);
		} else {
			Pair<ByteBuffer, Boolean> buf = null;
			try {
				buf = IOUtil.loadData(d_baseImage.getSource(), 0, true, ByteOrder.nativeOrder());
			} catch (IOException e) {
				// On a read failure the trace is printed and no buffer is associated.
				e.printStackTrace();
			}
			if(buf != null)
				associateBuffer(getKey(), buf.v1, encrypted, buf.v2);
		}
	}
	
	private native void associateBuffer(int key, ByteBuffer buf, boolean encrypt, boolean indirect);
	private native void associateFilename(int key, String fname, boolean encrypt);
}
