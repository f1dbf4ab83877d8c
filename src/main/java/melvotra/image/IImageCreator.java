/*
 * Factory contract that turns an image path into an IImage, or null.
 */
package melvotra.image;

public interface IImageCreator
{
  IImage create(String imagePath);
}
