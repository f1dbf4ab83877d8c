package melvotra.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.Pair;

/**
 * I/O helper functions.
 */
public final class IOUtil
{
	private IOUtil() {}

	/**
	 * Reads all the data of the source (opened with opts) into a new buffer.
	 * @return The buffer, positioned at 0, and whether it is indirect (not a direct buffer).
	 */
	public static Pair<ByteBuffer,Boolean> loadData(IStreamSrc src, int opts, boolean direct, ByteOrder order) throws IOException
	{
		final byte[] data;
		try(InputStream in = src.open(opts))
		{
			data = in.readAllBytes();
		}
		final ByteBuffer buf = allocate(data.length, direct, order);
		buf.put(data).flip();
		return new Pair<>(buf, !buf.isDirect());
	}

	/** Reads n bytes into a new buffer, positioned at 0 with limit n. */
	public static ByteBuffer readByteBuffer(ObjectInputStream in, int n, boolean direct, ByteOrder order) throws IOException
	{
		final byte[] data = new byte[n];
		in.readFully(data);
		final ByteBuffer buf = allocate(n, direct, order);
		buf.put(data).flip();
		return buf;
	}

	/** Writes the buffer's bytes from index 0 up to its limit. */
	public static void write(OutputStream out, ByteBuffer b) throws IOException
	{
		if(b.hasArray())
		{
			out.write(b.array(), b.arrayOffset(), b.limit());
			return;
		}
		final ByteBuffer src = b.duplicate();
		src.position(0);
		final byte[] chunk = new byte[Math.min(src.limit(), 64<<10)];
		while(src.hasRemaining())
		{
			final int len = Math.min(chunk.length, src.remaining());
			src.get(chunk, 0, len);
			out.write(chunk, 0, len);
		}
	}

	/** Closes c (if not null), ignoring any IOException. */
	public static void closeSilently(Closeable c)
	{
		if(c == null)
			return;
		try { c.close(); } catch(IOException ex) {}
	}

	private static ByteBuffer allocate(int n, boolean direct, ByteOrder order)
	{
		final ByteBuffer buf = direct ? ByteBuffer.allocateDirect(n) : ByteBuffer.allocate(n);
		buf.order(order);
		return buf;
	}
}
