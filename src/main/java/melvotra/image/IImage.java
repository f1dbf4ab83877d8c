package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import melvotra.io.IOUtil;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;

/**
 * An image with dimensions and a stream source. Every default method reads through getSource().
 */
public interface IImage
{
  String getFilename();
  int getHeight();
  int getWidth();

  boolean hasTransparency();
  int getBitsPerPixel();

  IStreamSrc getSource();
  /**
   * Cached means the source is local, which is true after cacheImage succeeds.
   */
  default boolean isCached() { return getSource().isLocal(); }

  /**
   * Verifies that the file actually exists by just trying to open a stream to it.
   * <p>
   * The main reason for this function is so that we have a way of verifying a file is there
   * without loading a potentially larger file into memory (with the intention of immediately
   * destroying it after this call).
   *
   * @return True if this image is valid (file exists) or false if it doesn't.
   */
  default boolean isValid()
  {
    if (isCached())
    {
      // because it is in memory, we can be sure it's valid. we'd still have to perform more
      // checks before we can 100% be sure it's not corrupt (and chances are with how we load
      // these images, it won't be)...
      return true;
    }

    InputStream stream = null;
    try
    {
      // Opening the stream is the whole check. No bytes are read.
      stream = getSource().open(0);
      return true;
    }
    catch (IOException je)
    {
      // whelp, that's not valid then...
      return false;
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  /**
   * Cache an image in memory.
   * <p>
   * NOTE: representation of the image after calling cacheImage maybe non-equal to the
   * representation to an image before it. when you make this representation hashable,
   * you need to call cacheImage prior to that so that your hashable image is consistent
   * during it's entire lifespan.
   */
  default IImage cacheImage()
  {
    if (isCached())
    {
      return this;
    }
    else
    {
      // cache the data into memory
      try
      {
        // Loads the whole source into a buffer in the platform's byte order.
        ByteBuffer file = IOUtil.loadData(getSource(), 1, true, ByteOrder.nativeOrder()).v1;
        // The new source comes from the old one through refilter, wrapped around the loaded bytes.
        IStreamSrc newSource = getSource().refilter(new ByteBufferStreamSrc(file));
        // loadUnchecked never throws. If the header can't be read, the image has zero width,
        // height and bpp.
        return Image.loadUnchecked(getFilename(), newSource);
      }
      catch (IOException e)
      {
        // something went wrong, and that means we're not cached.
        return this;
      }
    }
  }

  default BufferedImage toBufferedImage()
  {
    InputStream stream = null;
    try
    {
      stream = getSource().open(0);
      // ImageIO.read returns null when no reader recognizes the data. It throws
      // IllegalArgumentException on a null stream, which is caught here.
      return ImageIO.read(stream);
    }
    catch (IOException | IllegalArgumentException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      if (stream != null)
      {
        try
        {
          stream.close();
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  default boolean save(String filename, int localIdx)
  {
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(filename);
      // The file is closed in finally even if writing throws. A failure to close is ignored, and
      // the method still returns true.
      save(fos, localIdx);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (fos != null)
      {
        try
        {
          fos.close();
        }
        catch (IOException e)
        {
        }
      }
    }

    return true;
  }

  default void save(OutputStream stream, int localIdx) throws IOException
  {
    IStreamSrc source = getSource();
    byte[] buffer = new byte[8192];
    int len;

    try (InputStream in = source.open(localIdx))
    {
      // Copies until read reports end of stream. The output stream stays open, and the caller owns
      // it.
      while ((len = in.read(buffer)) > 0)
      {
        stream.write(buffer, 0, len);
      }
    }
  }

  default HashableImage makeHashable()
  {
    return new HashableImage(this);
  }
}
