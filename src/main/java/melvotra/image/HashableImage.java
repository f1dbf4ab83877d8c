/*
 * Wraps an IImage so it can serve as a hash key. Equality and hashing use only width, height and
 * the byte size that the source reports for index 0, and every other call passes through to the
 * wrapped image.
 */
package melvotra.image;

import java.io.IOException;

import melvotra.io.streamsrc.IStreamSrc;

public class HashableImage implements IImage
{
  public final IImage image;

  public HashableImage(IImage imp)
  {
    image = imp;
  }

  @Override
  public boolean equals(Object obj)
  {
    return equalsImpl(this, obj);
  }

  public static boolean equalsImpl(HashableImage lhs, Object obj)
  {
    if (lhs == obj)
    {
      return true;
    }

    // Any IImage can compare equal, wrapped or not, because only the three values are compared.
    if (!(obj instanceof IImage))
    {
      return false;
    }

    IImage img = (IImage)obj;
    return (lhs.getWidth() == img.getWidth()) &&
           (lhs.getHeight() == img.getHeight()) &&
           (getFileSize(lhs, 0) == getFileSize(img, 0));
  }

  @Override
  public int hashCode()
  {
    // Uses the same three values as equals, so equal images hash alike; for example, 100 by 50
    // pixels and 2000 bytes gives 2150.
    return ((int)getFileSize(this, 0)) + getWidth() + getHeight();
  }

  /**
   * A size that cannot be read counts as 0, so such images compare by their dimensions alone.
   */
  private static long getFileSize(IImage image, int localIdx)
  {
    try
    {
      return image.getSource().getSize(localIdx);
    }
    catch (IOException e)
    {
      return 0;
    }
  }

  @Override
  public String getFilename() { return image.getFilename(); }

  @Override
  public int getHeight() { return image.getHeight(); }

  @Override
  public int getWidth() { return image.getWidth(); }

  @Override
  public boolean hasTransparency() { return image.hasTransparency(); }

  @Override
  public int getBitsPerPixel() { return image.getBitsPerPixel(); }

  @Override
  public IStreamSrc getSource() { return image.getSource(); }

  /**
   * Returns itself so that asking again for a hashable form never adds another wrapper.
   */
  @Override
  public HashableImage makeHashable() { return this; }
}
