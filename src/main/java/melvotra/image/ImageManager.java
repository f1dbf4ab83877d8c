/*
 * Keeps a process-wide cache from image path to image, held through weak references so that
 * entries do not keep images alive. Lookups fall back to a creator and store whatever it returns;
 * deserialised images add themselves through registerImage.
 */
package melvotra.image;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import melvotra.io.FileSystem;

public class ImageManager
{
  private static final Map<String, WeakReference<Image>> s_imageCache = new HashMap<>();

  public static final IImage getImage(String imagePath)
  {
    return getImage(imagePath, 3, FileImageCreator.OPT_CACHE_IMAGE_DATA);
  }

  public static final IImage getImage(String imagePath, int fsOpt, int imageOpt)
  {
    return getImage(imagePath, new FileImageCreator(FileSystem.INSTANCE, imageOpt, fsOpt));
  }

  public static final IImage getImage(String imagePath, IImageCreator creator)
  {
    // The reference can be present but cleared after garbage collection, which reads as null here
    // and triggers a reload.
    WeakReference ref = s_imageCache.get(imagePath);
    IImage image = (ref != null) ? (IImage) ref.get() : null;

    if ((image == null) && (creator != null))
    {
      image = creator.create(imagePath);
      // A null from the creator is not cached, so the next call tries again.
      if (image != null)
      {
        // the cache may hold any IImage produced by a creator
        s_imageCache.put(imagePath, new WeakReference(image));
      }
    }
    return image;
  }

  public static void registerImage(String filename, Image image)
  {
    // Any existing key blocks the insert, even one whose reference has already been cleared.
    if (!s_imageCache.containsKey(filename))
    {
      s_imageCache.put(filename, new WeakReference<>(image));
    }
  }
}
