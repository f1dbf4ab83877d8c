/*
 * Writes one 25-byte text file with CRLF and LF line endings and no final newline. It copies the
 * file three ways and checks each copy, reads lines and seeks with BufferedRandomAccessFile, and
 * then tests three file filters.
 */
package melvotra.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

public class FileUtilTest
{
	@Test
	public void copyZipReadLinesAndFilter() throws Exception
	{
		File dir = Files.createTempDirectory("futil").toFile();
		File src = new File(dir, "lines.txt");
		byte[] text = "first\r\nsecond\nthird\r\nlast".getBytes();
		Files.write(src.toPath(), text);

		File copy = new File(dir, "copy.txt"), copy2 = new File(dir, "copy2.txt"), zip = new File(dir, "lines.zip");
		CopyFile.copy(src, copy);
		CopyFile.copyFileStream(src, copy2, 4);
		CopyFile.copyAndZipFileStream(src, zip);
		assertArrayEquals(text, Files.readAllBytes(copy.toPath()));
		assertArrayEquals(text, Files.readAllBytes(copy2.toPath()));
		try(ZipFile zf = new ZipFile(zip)) { assertArrayEquals(text, zf.getInputStream(zf.getEntry("lines.txt")).readAllBytes()); }

		try(BufferedRandomAccessFile raf = new BufferedRandomAccessFile(copy, "r", 16))
		{
			assertEquals("first", raf.getNextLine());
			assertEquals("second", raf.getNextLine());
			// "first\r\n" and "second\n" are 7 bytes each, so the pointer is at 14: the line
			// ending is used up with the line.
			assertEquals(14, raf.getFilePointer());
			assertEquals("third", raf.getNextLine());
			assertEquals("last", raf.getNextLine());
			// "last" comes back without a trailing newline, and after it the result is null.
			assertNull(raf.getNextLine());
			raf.seek(7);
			assertEquals("second", raf.getNextLine());
			raf.seek(2);
			// Offset 2 is the 'r' in "first".
			assertEquals('r', raf.read());
			raf.seek(text.length);
			assertEquals(-1, raf.read(new byte[8]));
		}

		ExampleFileFilter ext = new ExampleFileFilter(new String[] { ".txt", "ZIP" }, "Texts");
		// Extensions match with or without a leading dot and in any case, and directories are
		// accepted.
		assertTrue(ext.accept(copy) && ext.accept(zip) && ext.accept(dir) && ext.accept(new File("A.TXT")));
		// A bare name equal to the extension, with no dot, is refused.
		assertFalse(ext.accept(new File("txt")));
		assertEquals("Texts (*.txt, *.zip)", ext.getDescription());
		BetterFileFilter exact = new BetterFileFilter("copy.txt", "Copies");
		assertTrue(exact.accept(copy));
		assertFalse(exact.accept(src));
		CompositeFileFilter any = new CompositeFileFilter("Any");
		any.addFilter(exact);
		any.addFilter(new ExampleFileFilter(new String[] { "zip" }, "Zips"));
		assertTrue(any.accept(copy) && any.accept(zip));
		// The composite accepts a file when any member filter does, and src fails both.
		assertFalse(any.accept(src));
	}
}
