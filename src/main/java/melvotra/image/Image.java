package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import melvotra.io.FileSystem;
import melvotra.io.streamsrc.IStreamSrc;

/**
 * Represents an image that is stored on disk.
 * <p>
 * Image uses lazy loading and will not load the image data unless you explicitly do so
 * either by calling cacheImage or toBufferedImage.
 */

public class Image implements Serializable, IImage
{
  static final long serialVersionUID = 1;

  private final String d_filename;
  /**
   * Header values are read once at load. They are all zero when the format check fails.
   */
  private final IInfo d_iinfo;
  private final IStreamSrc d_source;

  @Override
  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  protected Image(String filename, IStreamSrc source, IInfo iinfo)
  {
    d_filename = filename;
    d_iinfo = iinfo;
    d_source = source;
  }

  @Override
  public String getFilename() { return d_filename; }

  @Override
  public int getHeight() { return d_iinfo.height; }

  @Override
  public int getWidth() { return d_iinfo.width; }

  @Override
  public boolean hasTransparency() { return d_iinfo.hasTransparency; }

  @Override
  public int getBitsPerPixel() { return d_iinfo.bpp; }

  @Override
  public IStreamSrc getSource() { return d_source; }

  /**
   * Like load, but an unreadable source gives an all-zero IInfo instead of an exception.
   */
  public static Image loadUnchecked(String filename, IStreamSrc source)
  {
    IInfo iinfo = null;

    try
    {
      iinfo = retrieveImageInfo(source);
    }
    catch (IOException e)
    {
      iinfo = new IInfo();
    }

    return new Image(filename, source, iinfo);
  }

  /**
   * Throws only on I/O failure. A readable file that fails the format check still loads, with zero
   * dimensions.
   */
  public static Image load(String filename, IStreamSrc src) throws IOException
  {
    IInfo iinfo = retrieveImageInfo(src);
    return new Image(filename, src, iinfo);
  }

  private static IInfo retrieveImageInfo(IStreamSrc src) throws IOException
  {
    InputStream inStream = null;
    try
    {
      // Only source entry 0 is inspected.
      inStream = src.open(0);
      ImageInfo imageInfo = new ImageInfo();

      imageInfo.setInput(inStream);
      if (!imageInfo.check())
      {
        // Unrecognized data is not an error here. Callers see width and height 0.
        return new IInfo();
      }

      return new IInfo(imageInfo.getWidth(), imageInfo.getHeight(), imageInfo.getBitsPerPixel(), imageInfo.hasTransparency());
    }
    finally
    {
      if (inStream != null)
      {
        try
        {
          inStream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }


  public static byte[] compress(BufferedImage image) throws IOException
  {
    CustomByteArrayOutputStream stream = new CustomByteArrayOutputStream();
    ImageIO.write(image, "PNG", stream);

    // if we're just compressing the image, there's no reason to keep the memory allocated for the
    // output stream lying around
    return stream.toByteArray();
  }

  private void writeObject(ObjectOutputStream stream) throws IOException
  {
    stream.defaultWriteObject();
    // The version int goes after the default fields, and readObject must read it at the same
    // point.
    stream.writeInt(Version.curr().ordinal());
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    stream.defaultReadObject();
    // Read only to keep the stream aligned. The value is not checked.
    stream.readInt(); // version

    // if the file on disk still matches this image (same size and dimensions),
    // register this instance with the image manager.
    if ((d_filename != null) && (new File(d_filename)).exists())
    {
      IStreamSrc source = FileSystem.INSTANCE.getStreamSrc(d_filename, 3);
      Image cmp = loadUnchecked(d_filename, source);

      // wouldn't be so gross if we just had some built in checks for this in the class...
      HashableImage myImage = new HashableImage(this);
      // Matches on width, height and entry-0 size through HashableImage. A rewritten file with the
      // same values still matches.
      if (myImage.equals(cmp))
      {
        // registerImage keeps any existing entry, so a deserialized copy never replaces an image
        // already cached under that name.
        ImageManager.registerImage(d_filename, this);
      }
    }
  }

  public static ByteBuffer allocate(long size)
  {
    // Zero, and sizes beyond int range, return null because allocateDirect takes an int.
    if ((size == 0) || (size > Integer.MAX_VALUE))
    {
      return null;
    }

    ByteBuffer buffer = ByteBuffer.allocateDirect((int)size);
    // Direct buffers start big-endian on every platform. This switches them to the platform's
    // order.
    buffer.order(ByteOrder.nativeOrder());

    return buffer;
  }


  /**
   * Header values of an image. The no-arg form is the all-zero fallback used when the info can't
   * be read.
   */
  protected static class IInfo implements Serializable
  {
    static final long serialVersionUID = 1;

    public final int width;
    public final int height;
    public final int bpp;
    public final boolean hasTransparency;

    public IInfo() { this(0, 0, 0, false); }

    public IInfo(int width, int height, int bpp, boolean hasTransparency)
    {
      this.width = width;
      this.height = height;
      this.bpp = bpp;
      this.hasTransparency = hasTransparency;
    }
  }


  private static class CustomByteArrayOutputStream extends ByteArrayOutputStream
  {
    /**
     * Returns the backing array, which may be longer than the getSize valid bytes.
     */
    public byte[] getBuffer()
    {
      return buf;
    }

    public int getSize()
    {
      return count;
    }
  }

  private enum Version
  {
    // this should be updated to a serialVersionUID
    // (or just replaced by such...) to
    // better reflect the purpose of it-- that gives more meaning / intent of what it's for.
    // it's fine for now.
    VERSION_0000;

    public static Version curr()
    {
      // The last constant is the current version, so new versions must be appended at the end.
      return Version.values()[Version.values().length - 1];
    }
  }
}
