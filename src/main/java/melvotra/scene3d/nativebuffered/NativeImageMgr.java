/*
 * Finds or creates the NativeImage for an IImage, keyed on the native side by its filename.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.image.IImage;
import melvotra.io.nativexfer.Native;

public class NativeImageMgr
{
	private static final int method_registerResource = 0, method_unregisterResource1 = 1,
			method_unregisterResource2 = 2, method_getImage = 3;
	
	private static final void registerImage(NativeImage image) {
		Native.manager.execStaticMethod(NativeImageMgr.class, method_registerResource, new Object[] {image.getBaseImage().getFilename(), image});
	}
	
	public static final NativeImage getImage(IImage image) {
		NativeImage im;
		Native.manager.lockWriteBuffer();
		// The write buffer stays locked from the lookup request through the reply read, so the
		// request, flush and read form one exchange.
		try {
			Native.manager.execStaticMethod(NativeImageMgr.class, method_getImage, new Object[] { image.getFilename() });
			Native.manager.flush();
			im = (NativeImage) Native.manager.read();
		} finally {
			Native.manager.unlockWriteBuffer();
		}
		// No native image exists yet, so one is created and registered under the filename.
		if(im == null) {
			im = new NativeImage(image);
			registerImage(im);
		}
		return im;
	}
}
