/*
 * Builds images from paths through an injected file system: it opens a stream source with the
 * stored file-system options, reads the image header through Image.load, and, when the caching bit
 * is set in the options, swaps the result for an in-memory copy.
 */
package melvotra.image;

import java.io.IOException;

import melvotra.io.IFileSystem;

public class FileImageCreator implements IImageCreator
{
  /**
   * Bit flag with value 2, tested through opt against the options passed to the constructor.
   */
  public static final int OPT_CACHE_IMAGE_DATA = (1 << 1);
  private final IFileSystem d_fileSystem;
  private final int d_options;
  private final int d_fsOptions;

  public FileImageCreator(IFileSystem fileSystem, int options, int fsOptions)
  {
    d_fileSystem = fileSystem;
    d_options = options;
    d_fsOptions = fsOptions;
  }

  public int getOptions() { return d_options; }
  /**
   * Returns true only when every bit of mask is set, so a mask of several flags needs all of them.
   */
  protected boolean opt(int mask) { return (d_options & mask) == mask; }

  @Override
  public IImage create(String filename)
  {
    IImage img;
    try
    {
      img = Image.load(filename, d_fileSystem.getStreamSrc(filename, d_fsOptions));

      if (opt(OPT_CACHE_IMAGE_DATA))
      {
        // cacheImage returns the same instance if it is already cached or if loading its data
        // fails.
        img = img.cacheImage();
      }
    }
    catch (IOException e)
    {
      // A failed open or header read turns into a null result instead of an exception.
      e.printStackTrace();
      img = null;
    }

    return img;
  }
}
