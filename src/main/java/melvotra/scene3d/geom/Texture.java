/*
 * Describes how an IImage is sampled onto geometry: the blend mode, the wrap behaviour, a border
 * color that only CLAMP needs, and the name of the UV set to use. Fields are final; apply derives
 * a copy with another image, and each static factory fixes the wrap. Custom writeObject and
 * readObject stream the fields behind a version int and refill the final fields through
 * theUtil.assignFinalField.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.theUtil;

public class Texture implements Serializable {
  static final long serialVersionUID = 1L;

  /**
   * When an output stream implementing IPropertySet has this set to true, the image is written as
   * the result of cacheImage instead of itself.
   */
  public static final IPropertySet.Prop<Boolean> PROP_CACHE_IN_STREAM = new IPropertySet.Prop<>("Texture.CACHE_IN_STREAM", false);

  public static final String DEFAULT_UVSET_NAME = "uvset";

  public final IImage image;
  public final Mode mode;
  public final Wrap wrap;
  public final Color borderColor;

  // TODO: Maybe define UV sets/semantics through a Model, or as its own section, so that they can be shared???
  public final String uvSet;

  public Texture(IImage aImage, Mode aMode, Wrap aWrap, Color aBorderColor, String aUVLabel) {
    // A wrap that requires a border color must get one; other wraps accept null.
    assert (!aWrap.requiresBorderColor || aBorderColor != null);
    assert (!Objects.equals(aUVLabel, "teciuv0x193fa"));
    mode = aMode;
    image = aImage;
    wrap = aWrap;
    borderColor = aBorderColor;
    uvSet = aUVLabel;
  }

  public static Texture clampedToEdge(IImage aImage, Mode mode, String aUVLabel) { return new Texture(aImage, mode, Wrap.CLAMP_TO_EDGE, null, aUVLabel); }
  public static Texture clampedToEdge(IImage aImage, String aUVLabel) { return clampedToEdge(aImage, Mode.MODULATE, aUVLabel); }

  public static Texture clampedToBorder(IImage aImage, Mode mode, Color aBorderColor, String aUVLabel) { return new Texture(aImage, mode, Wrap.CLAMP, aBorderColor, aUVLabel); }
  public static Texture clampedToBorder(IImage aImage, Color aBorderColor, String aUVLabel) { return clampedToBorder(aImage, Mode.MODULATE, aBorderColor, aUVLabel); }

  public static Texture repeated(IImage aImage, Mode mode, String aUVLabel) { return new Texture(aImage, mode, Wrap.REPEAT, null, aUVLabel); }
  public static Texture repeated(IImage aImage, String aUVLabel) { return repeated(aImage, Mode.MODULATE, aUVLabel); }

  public Texture apply(IImage image) {
    // The same image reference returns this, so repeated apply calls with an unchanged image
    // allocate nothing.
    if (image == this.image) return this;
    return new Texture(image, mode, wrap, borderColor, uvSet);
  }

  @Override
  public boolean equals(Object j) {
    // Wraps are compared before border colors, so checking only this texture's wrap in
    // borderColorsEqual is enough, and the color is ignored for wraps that need none.
    return (j == this || (j instanceof Texture && mode == ((Texture)j).mode && wrap == ((Texture)j).wrap && borderColorsEqual(this, (Texture)j) && image.equals(((Texture)j).image) && Objects.equals(uvSet,((Texture)j).uvSet)));
  }
  @Override
  public int hashCode() {
    // borderColorHash is 0 for wraps without a border, keeping equal textures with differing
    // unused colors at the same hash.
    return (107099379 + image.hashCode() + mode.hashCode()
        + wrap.hashCode() + borderColorHash(this) + uvSet.hashCode());
  }
  private static boolean borderColorsEqual(Texture a, Texture b) {
    return !a.wrap.requiresBorderColor || theUtil.equal(a.borderColor, b.borderColor);
  }
  private static int borderColorHash(Texture a) { return !a.wrap.requiresBorderColor ? 0 : theUtil.hashCode(a.borderColor); }

  // Custom serialization, prefixed with a format version
  private void writeObject(ObjectOutputStream out) throws IOException {
    // Field order mode, wrap, borderColor, image, uvSet must match the reads in readObject.
    int ver = 1;
    out.writeInt(ver);
    out.writeObject(mode);
    out.writeObject(wrap);
    out.writeObject(borderColor);
    boolean cache = (out instanceof IPropertySet && ((IPropertySet)out).get(PROP_CACHE_IN_STREAM));
    out.writeObject(cache ? image.cacheImage() : image);
    out.writeObject(uvSet);
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    int ver = in.readInt();
    try {
      theUtil.assignFinalField(this, Texture.class, "mode", in.readObject());
      theUtil.assignFinalField(this, Texture.class, "wrap", in.readObject());
      theUtil.assignFinalField(this, Texture.class, "borderColor", in.readObject());
      theUtil.assignFinalField(this, Texture.class, "image", in.readObject());
      // Handle upgraded uv, or provide a default
      Object uv = (ver >= 1) ? in.readObject() : Texture.DEFAULT_UVSET_NAME;
      // The label refused by the constructor assertion is also replaced by the default when read.
      if (Objects.equals(uv, "teciuv0x193fa")) uv = Texture.DEFAULT_UVSET_NAME;
      theUtil.assignFinalField(this, Texture.class, "uvSet", uv);
    } catch (IllegalAccessException ex) {
      throw new IOException(ex.getCause());
    } catch (NoSuchFieldException ex) {
      throw new IOException(ex.getCause());
    }
  }

  public static enum Wrap {
    /**
     * Only CLAMP requires a border color.
     */
    CLAMP(true), CLAMP_TO_EDGE(false), REPEAT(false);
    public boolean requiresBorderColor;
    private Wrap(boolean aRequiresBorderColor) { requiresBorderColor = aRequiresBorderColor; }
  }
  public static enum Mode {
    MODULATE, REPLACE, DECAL, BLEND
  }
}
