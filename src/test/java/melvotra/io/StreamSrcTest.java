/*
 * Builds encrypted data with its own encoder. It checks that stream sources and DecryptInputStream
 * give back the plain bytes when reading, skipping, after serialisation and over a stream that
 * returns few bytes per read. encrypt writes TeciEncrypt's header, the type ordinal and the plain
 * length, then the body in zero-padded 4-byte blocks, each one rotated and combined with the mask.
 * roundTrip serialises and deserialises an object in memory.
 */
package melvotra.io;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;

import melvotra.io.streamsrc.ByteArrayStreamSrc;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;

public class StreamSrcTest
{
	static final byte[] PLAIN = "Plain bytes behind a SIMPLE encryption header!".getBytes();

	/** Encrypts as the SIMPLE format: header, type, length, then 4-byte blocks rotated right and masked. */
	static byte[] encrypt(byte[] plain) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.write(TeciEncrypt.getHeader());
		out.writeInt(TeciEncrypt.Type.SIMPLE.ordinal());
		// The length before padding is stored so that a reader can drop the padding.
		out.writeLong(plain.length);
		// (len+3)/4*4 rounds up to whole blocks: the 46-byte PLAIN gives 48, and the 2 spare bytes
		// stay zero.
		ByteBuffer body = ByteBuffer.allocate((plain.length+3)/4*4).put(plain);
		// flip sets the limit to 46; raising it to the capacity lets the loop read the padding
		// too.
		body.flip().limit(body.capacity());
		byte[] mask = TeciEncrypt.getSimpleMask();
		while(body.hasRemaining())
		{
			byte[] block = ByteBuffer.allocate(4).putInt(Integer.rotateRight(body.getInt(), TeciEncrypt.getSimpleShift())).array();
			TeciEncrypt.eor(block, mask);
			out.write(block);
		}
		return bos.toByteArray();
	}

	@SuppressWarnings("unchecked")
	static <T> T roundTrip(T obj) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bos)) { out.writeObject(obj); }
		return (T)new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
	}

	@Test
	public void encryptedAndPlainFilesAndLocalSources() throws Exception
	{
		File enc = File.createTempFile("enc", ".bin"), plain = File.createTempFile("plain", ".bin");
		enc.deleteOnExit(); plain.deleteOnExit();
		Files.write(enc.toPath(), encrypt(PLAIN));
		Files.write(plain.toPath(), PLAIN);

		IStreamSrc src = FileSystem.INSTANCE.getStreamSrc(enc.getPath(), 3);
		try(InputStream in = src.open(0)) { assertArrayEquals(PLAIN, in.readAllBytes()); }
		// getSize reports the decrypted length, not the file's size.
		assertEquals(PLAIN.length, src.getSize(0));
		assertTrue(DecryptInputStream.isEncryped(new BufferedInputStream(new ByteArrayInputStream(encrypt(PLAIN)), 16)));
		// OPT_UNFILTERED skips decryption and returns the raw file bytes.
		try(InputStream in = src.open(IStreamSrc.OPT_UNFILTERED)) { assertArrayEquals(encrypt(PLAIN), in.readAllBytes()); }
		// A file without the header is passed through unchanged.
		try(InputStream in = FileSystem.INSTANCE.getStreamSrc(plain.getPath(), 3).open(0)) { assertArrayEquals(PLAIN, in.readAllBytes()); }

		// skipping from inside a block, within it and across blocks
		try(InputStream in = src.open(0))
		{
			in.read(new byte[2]);
			assertEquals(1, in.skip(1));
			assertEquals(PLAIN[3], in.read());
			assertEquals(5, in.skip(5));
			assertEquals(PLAIN[9], in.read());
			// After 2 read, 1 skipped, 1 read, 5 skipped and 1 read, 10 bytes are used, so a skip
			// of 1000 stops at the 36 bytes left.
			assertEquals(PLAIN.length-10, in.skip(1000));
			assertEquals(-1, in.read());
		}

		// the decrypting source over an in-memory copy of the raw bytes, serialised and reopened
		IStreamSrc cached = roundTrip(src.refilter(new ByteBufferStreamSrc(IOUtil.loadData(src, IStreamSrc.OPT_UNFILTERED, true, java.nio.ByteOrder.nativeOrder()).v1)));
		try(InputStream in = cached.open(0)) { assertArrayEquals(PLAIN, in.readAllBytes()); }
		try(InputStream in = roundTrip(new ByteArrayStreamSrc(PLAIN, 6, 5)).open(0)) { assertEquals("bytes", new String(in.readAllBytes())); }
		// The size follows the 5 bytes left after flip, not the capacity of 16.
		assertEquals(5, new ByteBufferStreamSrc(ByteBuffer.allocate(16).put(PLAIN, 0, 5).flip()).getSize(0));

		// a stream that hands over at most 3 bytes a call, as a pipe or a socket may
		InputStream trickle = new BufferedInputStream(new ByteArrayInputStream(encrypt(PLAIN)), 16) {
			// The cap of 3 bytes per read makes a decrypting reader loop to gather each 4-byte
			// block.
			@Override public synchronized int read(byte[] b, int off, int len) throws java.io.IOException { return super.read(b, off, Math.min(len, 3)); }
		};
		try(InputStream in = new DecryptInputStream(trickle))
		{
			in.read(new byte[2]);
			assertEquals(30, in.skip(30));
			// 2 bytes read and 30 skipped put the stream at index 32 while reads are capped at 3
			// bytes.
			assertArrayEquals(java.util.Arrays.copyOfRange(PLAIN, 32, PLAIN.length), in.readAllBytes());
		}
	}
}
