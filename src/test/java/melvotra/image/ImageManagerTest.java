/*
 * Writes small blank PNG, JPEG, BMP and GIF images with ImageIO, then checks what ImageManager
 * reports for them. It checks size, bit depth, transparency, caching by path, conversion, saving,
 * reloading and hashable equality. write asserts that ImageIO had a writer for the format, because
 * ImageIO.write returns false when it has none.
 */
package melvotra.image;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import melvotra.io.FileSystem;

public class ImageManagerTest
{
	static File write(BufferedImage img, String format) throws Exception
	{
		File f = File.createTempFile("img", "." + format);
		f.deleteOnExit();
		assertTrue(ImageIO.write(img, format, f));
		return f;
	}

	@Test
	public void headerInfoCacheConvertSaveAndHash() throws Exception
	{
		File png = write(new BufferedImage(13, 7, BufferedImage.TYPE_INT_ARGB), "png");
		File jpg = write(new BufferedImage(20, 11, BufferedImage.TYPE_INT_RGB), "jpg");

		IImage p = ImageManager.getImage(png.getPath());
		assertEquals(13, p.getWidth());
		assertEquals(7, p.getHeight());
		assertEquals(32, p.getBitsPerPixel());
		assertTrue(p.hasTransparency());
		assertTrue(p.isCached());
		// A second request for the same path returns the identical cached object.
		assertSame(p, ImageManager.getImage(png.getPath()));

		IImage j = ImageManager.getImage(jpg.getPath());
		assertEquals(20, j.getWidth());
		assertEquals(11, j.getHeight());
		assertEquals(24, j.getBitsPerPixel());
		assertFalse(j.hasTransparency());

		BufferedImage bi = j.toBufferedImage();
		assertEquals(20, bi.getWidth());
		assertEquals(11, bi.getHeight());

		File saved = File.createTempFile("saved", ".png");
		saved.deleteOnExit();
		assertTrue(p.save(saved.getPath(), 0));
		// The saved file must match the written PNG byte for byte, not merely decode to the same
		// pixels.
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(saved.toPath()));

		IImage reloaded = Image.load(saved.getPath(), FileSystem.INSTANCE.getStreamSrc(saved.getPath(), 3));
		// The hashable form of the original equals the image reloaded from the copy, and the JPEG
		// image does not equal it.
		assertEquals(p.makeHashable(), reloaded);
		assertEquals(p.makeHashable().hashCode(), reloaded.makeHashable().hashCode());
		assertNotEquals(p.makeHashable(), j);

		IImage bmp = ImageManager.getImage(write(new BufferedImage(5, 3, BufferedImage.TYPE_3BYTE_BGR), "bmp").getPath());
		IImage gif = ImageManager.getImage(write(new BufferedImage(6, 4, BufferedImage.TYPE_BYTE_INDEXED), "gif").getPath());
		assertArrayEquals(new int[] { 5, 3, 24, 6, 4, 8 }, new int[] { bmp.getWidth(), bmp.getHeight(), bmp.getBitsPerPixel(), gif.getWidth(), gif.getHeight(), gif.getBitsPerPixel() });
	}
}
