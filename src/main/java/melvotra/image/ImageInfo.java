/*
 * Parses just enough of an image header from the stream given to setInput to learn its size, bits
 * per pixel and transparency. check() resets the results, reads two signature bytes and hands off
 * to one format parser, which fills the fields that the getters report. Any IOException, end of
 * stream included, makes check return false.
 */
package melvotra.image;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the width, height, bits per pixel and transparency of a PNG, GIF, JPEG or BMP image from its header.
 */
public class ImageInfo
{
  private DataInputStream d_in;
  private int d_width;
  private int d_height;
  private int d_bitsPerPixel;
  private boolean d_transparency;

  public void setInput(InputStream in) { d_in = new DataInputStream(in); }

  public int getWidth() { return d_width; }
  public int getHeight() { return d_height; }
  public int getBitsPerPixel() { return d_bitsPerPixel; }
  public boolean hasTransparency() { return d_transparency; }

  /** Reads the header; returns false if the format is not recognised or the header is broken. */
  public boolean check()
  {
    d_width = d_height = d_bitsPerPixel = 0;
    d_transparency = false;
    try
    {
      // The first two bytes pick the format and each parser carries on right after them, so the
      // stream must be at the start of the image when check is called.
      int b1 = d_in.readUnsignedByte(), b2 = d_in.readUnsignedByte();
      if (b1 == 0x89 && b2 == 'P') return checkPng();
      if (b1 == 'G' && b2 == 'I') return checkGif();
      if (b1 == 0xFF && b2 == 0xD8) return checkJpeg();
      if (b1 == 'B' && b2 == 'M') return checkBmp();
      return false;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private boolean checkPng() throws IOException
  {
    // Fourteen bytes: the six remaining signature bytes, the IHDR length, then its type at indices
    // 10 to 13.
    byte[] sig = new byte[14];
    d_in.readFully(sig);     // rest of the signature, IHDR length and type
    if (sig[0] != 'N' || sig[1] != 'G' || sig[10] != 'I' || sig[11] != 'H' || sig[12] != 'D' || sig[13] != 'R')
      return false;
    d_width = d_in.readInt();
    d_height = d_in.readInt();
    int depth = d_in.readUnsignedByte();
    int colorType = d_in.readUnsignedByte();
    // Channels per PNG colour type, 0 for undefined types; type 2 (RGB) at depth 8 gives 3 × 8 =
    // 24 bits.
    int[] channels = { 1, 0, 3, 1, 2, 0, 4 };
    if (colorType >= channels.length || channels[colorType] == 0) return false;
    d_bitsPerPixel = depth * channels[colorType];
    d_transparency = (colorType == 4 || colorType == 6);
    skip(7);                 // rest of IHDR and its CRC
    // Scans chunks until IDAT or IEND, stopping early once a tRNS chunk sets transparency.
    while (!d_transparency)
    {
      int len = d_in.readInt();
      int type = d_in.readInt();
      if (type == 0x49444154 || type == 0x49454E44) break;   // IDAT, IEND
      d_transparency = (type == 0x74524E53);                // tRNS
      // Chunk data plus its four-byte CRC.
      skip(len + 4L);
    }
    return d_width > 0 && d_height > 0;
  }

  private boolean checkGif() throws IOException
  {
    byte[] sig = new byte[4];
    d_in.readFully(sig);
    if (sig[0] != 'F' || sig[1] != '8' || (sig[2] != '7' && sig[2] != '9') || sig[3] != 'a')
      return false;
    d_width = readLE16();
    d_height = readLE16();
    int flags = d_in.readUnsignedByte();
    // E.g. flags 0xF7 give 8 bits and, with bit 0x80 set, a colour table of 3 << 8 = 768 bytes.
    d_bitsPerPixel = (flags & 7) + 1;
    skip(2);
    if ((flags & 0x80) != 0) skip(3L << d_bitsPerPixel);  // global color table
    while (d_in.readUnsignedByte() == 0x21)                // extensions before the first image
    {
      int label = d_in.readUnsignedByte();
      // Walks the sub-blocks up to the zero-length terminator; the update step skips what remains
      // of each, one less when the flag byte was already read.
      for (int len; (len = d_in.readUnsignedByte()) > 0; skip(len))
      {
        if (label == 0xF9)                                  // graphic control: transparency flag
        {
          d_transparency |= (d_in.readUnsignedByte() & 1) != 0;
          len--;
        }
      }
    }
    return d_width > 0 && d_height > 0;
  }

  private boolean checkJpeg() throws IOException
  {
    while (true)
    {
      int marker = d_in.readUnsignedShort();
      // A byte other than 0xFF where a marker should be ends the scan as unrecognised.
      if ((marker & 0xFF00) != 0xFF00) return false;
      int len = d_in.readUnsignedShort();
      // Start-of-frame markers hold precision, height, width and component count; bits per pixel
      // is precision times components, e.g. 8 × 3 = 24.
      if (marker >= 0xFFC0 && marker <= 0xFFCF && marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC)
      {
        int precision = d_in.readUnsignedByte();
        d_height = d_in.readUnsignedShort();
        d_width = d_in.readUnsignedShort();
        d_bitsPerPixel = precision * d_in.readUnsignedByte();
        return d_width > 0 && d_height > 0;
      }
      // The length counts its own two bytes.
      skip(len - 2);
    }
  }

  private boolean checkBmp() throws IOException
  {
    skip(12);                // file size, reserved, data offset
    // 32-bit little-endian header size; 12 marks the older header with 16-bit dimensions.
    int headerSize = readLE16() | (readLE16() << 16);
    if (headerSize == 12)
    {
      d_width = readLE16();
      d_height = readLE16();
    }
    else
    {
      d_width = readLE16() | (readLE16() << 16);
      // Height is negative for top-down bitmaps.
      d_height = Math.abs(readLE16() | (readLE16() << 16));
    }
    readLE16();              // planes
    d_bitsPerPixel = readLE16();
    d_transparency = (d_bitsPerPixel == 32);
    return d_width > 0 && d_height > 0 && d_bitsPerPixel > 0;
  }

  private int readLE16() throws IOException
  {
    int lo = d_in.readUnsignedByte();
    return lo | (d_in.readUnsignedByte() << 8);
  }

  private void skip(long n) throws IOException
  {
    while (n > 0)
    {
      long s = d_in.skip(n);
      // skip may return 0 before the end of the stream; reading one byte tells the two apart and
      // throws EOFException at the end.
      if (s <= 0)
      {
        if (d_in.read() < 0) throw new EOFException();
        s = 1;
      }
      n -= s;
    }
  }
}
