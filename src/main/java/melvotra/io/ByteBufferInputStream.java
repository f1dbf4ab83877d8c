/*
 * Exposes a ByteBuffer as an InputStream. It reads from a duplicate, so the caller's position,
 * limit and mark stay untouched while the contents are shared, and each read moves only the
 * duplicate's position.
 */
package melvotra.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * An InputStream which allows you to create a ByteBuffer and expose it as an InputStream readable.
 */

public class ByteBufferInputStream extends InputStream
{
  private final ByteBuffer d_buffer;

  public ByteBufferInputStream(ByteBuffer buffer)
  {
    d_buffer = buffer.duplicate();
  }

  @Override
  public synchronized void mark(int readLimit)
  {
    // The read limit is ignored, and reset returns to this mark however far the stream has read.
    d_buffer.mark();
  }

  @Override
  public boolean markSupported()
  {
    return true;
  }

  @Override
  public synchronized void reset() throws IOException
  {
    d_buffer.reset();
  }

  @Override
  public int available() throws IOException
  {
    // Reports all bytes left up to the limit, which is exact because everything is already in
    // memory.
    return d_buffer.remaining();
  }

  @Override
  public int read() throws IOException
  {
    if (d_buffer.remaining() == 0)
    {
      return -1;
    }

    return d_buffer.get() & 0xFF;
  }

  @Override
  public int read(byte[] buf) throws IOException
  {
    int remaining = d_buffer.remaining();
    if (remaining == 0)
    {
      return -1;
    }

    // Copies at most what remains; with 3 bytes left and a 10-byte array it returns 3 and the next
    // call returns -1.
    int transfer = Math.min(remaining, buf.length);
    d_buffer.get(buf, 0, transfer);
    return transfer;
  }

  @Override
  public int read(byte[] buf, int offset, int len) throws IOException
  {
    int remaining = d_buffer.remaining();
    if (remaining == 0)
    {
      return -1;
    }

    int transfer = Math.min(remaining, len);
    d_buffer.get(buf, offset, transfer);
    return transfer;
  }

  @Override
  public long skip(long n) throws IOException
  {
    if (n < 0)
    {
      return 0;
    }

    // Caps the skip at the remaining bytes and at the int range so the cast below cannot overflow;
    // a negative request skips nothing.
    long skip = Math.min(d_buffer.remaining(), Math.min(Integer.MAX_VALUE, n));
    d_buffer.position(d_buffer.position() + (int)skip);

    return skip;
  }
}
