package melvotra.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class implements a buffered layer on top of RandomAccessFile which
 * improves the performance of access to the underlying file system (at a slight cost
 * to memory). For the most part, the functionality is as expected. there are other
 * RandomAccessFile functions that are not utilized (fully) here-- so use them with care.
 */

public class BufferedRandomAccessFile extends RandomAccessFile
{
  private static final int DefaultBufferSize = 8 * 1024;

  private byte d_buf[];          // the internal buffer for this stream.
  private int d_bufEnd = 0;      // number of valid bytes in buffer.
  private int d_bufPos = 0;      // current position in this buffer (all positions are relative to this position)
  /**
   * d_realPos is where the underlying file pointer sits, just past the last buffered byte. So
   * buffer index 0 is file offset d_realPos - d_bufEnd.
   */
  private long d_realPos = 0;    // current physical position in the underlying file. (aligned to end of d_buf)

  public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException
  {
    super(name, mode);
    init(DefaultBufferSize);
  }

  public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException
  {
    super(file, mode);
    init(DefaultBufferSize);
  }

  public BufferedRandomAccessFile(String name, String mode, int buff_size) throws FileNotFoundException
  {
    super(name, mode);
    init(buff_size);
  }

  public BufferedRandomAccessFile(File file, String mode, int buff_size) throws FileNotFoundException
  {
    super(file, mode);
    init(buff_size);
  }

  private void init(int buff_size)
  {
    // Takes the current file pointer as d_realPos and starts with an empty buffer.
    invalidate();
    d_buf = new byte[buff_size];
  }

  @Override
  public final int read() throws IOException
  {
    if (d_bufPos >= d_bufEnd)
    {
      if (fillBuffer() < 0)
      {
        return -1;
      }
    }

    // A fill that returned 0 bytes is treated as end of file.
    if (d_bufEnd == 0)
    {
      return -1;
    }
    else
    {
      return d_buf[d_bufPos++] & 0xFF;
    }
  }

  /**
   * Refills the buffer from the underlying file, starting at the current physical position.
   * Returns the number of bytes read, or a negative value at end of file.
   */
  private int fillBuffer() throws IOException
  {
    // Reads from the underlying file pointer, which equals d_realPos before the call.
    int n = super.read(d_buf, 0, d_buf.length);

    if (n >= 0)
    {
      d_realPos += n;
      d_bufEnd = n;
      d_bufPos = 0;
    }

    return n;
  }

  private void invalidate()
  {
    d_bufEnd = 0;
    d_bufPos = 0;

    try
    {
      d_realPos = super.getFilePointer();
    }
    catch (IOException e)
    {
      // we will just assume it's at the beginning.
      d_realPos = 0;
    }
  }

  @Override
  public int read(byte b[]) throws IOException
  {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte b[], int off, int len) throws IOException
  {
    // The fast path applies only when the whole request fits in the buffer. Otherwise bytes go one
    // at a time through read(), which refills as needed.
    if (len <= d_bufEnd - d_bufPos)
    {
      // the simple case is to copy out of the buffer.
      System.arraycopy(d_buf, d_bufPos, b, off, len);
      d_bufPos += len;
      return len;
    }
    else
    {
      for (int i = 0 ; i < len ; i++)
      {
        int c = read();
        if (c == -1)
        {
          // At end of file this returns the partial count, and -1 only if nothing was read.
          return i == 0 ? -1 : i;
        }
        b[off + i] = (byte) c;
      }

      return len;
    }
  }

  @Override
  public long getFilePointer() throws IOException
  {
    // Example: d_realPos 8192, d_bufEnd 8192, d_bufPos 100 gives offset 100.
    return d_realPos - d_bufEnd + d_bufPos;
  }

  @Override
  public void seek(long position) throws IOException
  {
    // n is how far back from the end of the buffer the target lies.
    long n = d_realPos - position;

    // Example: d_realPos 8192, d_bufEnd 8192, seek(8000) gives n 192 and d_bufPos 8000. Seeking to
    // d_realPos itself empties the buffer, so the next read refills.
    if ((n >= 0) && (n <= d_bufEnd))
    {
      // n bytes back from here.
      d_bufPos = d_bufEnd - (int) n;
    }
    else
    {
      super.seek(position);
      // Must come after super.seek so that d_realPos picks up the new pointer and stale buffered
      // bytes are dropped.
      invalidate();
    }
  }
  
  /**
   * Returns the next line without its LF or CRLF terminator, or null at end of file. Bytes are
   * decoded with the platform default charset.
   */
  public final String getNextLine() throws IOException
  {
    if ((d_bufEnd - d_bufPos) <= 0)
    {
      if (fillBuffer() < 0)
      {
        return null;   // end of file
      }
    }

    // look for next newline character in the buffer ;
    int availSize = -1;
    for (int i = d_bufPos; i < d_bufEnd; i++)
    {
      if (d_buf[i] == '\n')
      {
        availSize = i;
        break;
      }
    }

    // Slow path, taken when the newline is not in the current buffer. read() refills across buffer
    // boundaries.
    if (availSize < 0)
    {
      // not found in d_buf, build the line one byte at a time
      int c;
      ByteArrayOutputStream strBuf = new ByteArrayOutputStream(256);

      while (((c = read()) != -1) && (c != '\n'))
      {
        strBuf.write(c);
      }
      byte[] line = strBuf.toByteArray();
      int len = line.length;
      if ((c == '\n') && (len > 0) && (line[len - 1] == '\r'))
      {
        len--;   // CRLF across the end of the buffer
      }
      
      // A last line with no newline is still returned. null comes back only when no bytes were
      // left.
      if ((c == -1) && (len == 0))
      {
        return null;
      }
      return new String(line, 0, len);   // decoded as the lines found in the buffer are
    }
    else
    {
      String ret;
      if (availSize > 0 && d_buf[availSize - 1] == 0xD)
      {
        ret = new String(d_buf, d_bufPos, (availSize - d_bufPos) - 1);
      }
      else
      {
        ret = new String(d_buf, d_bufPos, availSize - d_bufPos);
      }
      // Moves past the newline so the next call starts on the following line.
      d_bufPos = availSize + 1;
      return ret;
    }
  }
};
