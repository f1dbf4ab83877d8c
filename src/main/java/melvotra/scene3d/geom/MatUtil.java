/*
 * Static helpers that query an IMatAttrs channel by channel, rewrite its textures to use hashable
 * images, and build MatProp definitions. Each MatProp pairs a key and default with a save lambda,
 * which writes the value into a property set, and a load lambda, which reads it back; textures are
 * saved as an image name plus UV set, colours as one ARGB int.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import melvotra.image.HashableImage;
import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.Pair;
import melvotra.util.TypedProp;
import melvotra.util.theUtil;

public class MatUtil {

	/**
	 * A channel counts when either its colour or its texture is non-null; getSupportedChannels
	 * lists such channels in enum order.
	 */
	public static boolean isSupported(IMatAttrs mat, MatChannel channel) {
		return mat.getColor(channel) != null || mat.getTexture(channel) != null;
	}

	public static MatChannel[] getSupportedChannels(IMatAttrs mat) {
		final List<MatChannel> channels = new ArrayList<MatChannel>(MatChannel.values().length);

		for (final MatChannel e : MatChannel.values())
			if(isSupported(mat, e))
				channels.add(e);

		return channels.toArray(new MatChannel[channels.size()]);
	}

	public static Pair<Color,Texture> getChannel(IMatAttrs mat, MatChannel channel) {
		return new Pair<Color,Texture>(mat.getColor(channel), mat.getTexture(channel));
	}

	/**
	 * LinkedHashSet keeps each UV set name once, in the order the channels first use it.
	 */
	public static Set<String> getUVSets(IMatAttrs mat) {
		Set<String> sets = new LinkedHashSet<String>();

		for (final MatChannel c : MatChannel.values()) {
			Texture t = mat.getTexture(c);
			if (t != null)
				sets.add(t.uvSet);
		}

		return sets;
	}

	/**
	 * Rebuilds a key/value list over ALL; changed turns true for any Texture value, already
	 * hashable or not, so a new MatAttrs is built whenever a texture is present, and otherwise mat
	 * itself is returned.
	 */
	public static IMatAttrs makeImagesHashable(IMatAttrs mat) {
		boolean       changed = false;
		List<Object> props   = new ArrayList<Object>();

		for (IPropertySet.Prop p : IMatAttrs.ALL) {
			props.add(p);
			Object v = mat.get(p);
			if (v instanceof Texture) {
				v = makeImageHashable((Texture)v);
				changed = true;
			}
			props.add(v);
		}

		if (!changed)
			return mat;

		return new MatAttrs(theUtil.toArray(props, Object.class));
	}

	public static Texture makeImageHashable(Texture tex) {
		if (tex.image instanceof HashableImage)
			return tex;

		return tex.apply(new HashableImage(tex.image));
	}

	public static IMatAttrs.MatProp<Texture> newTexProp(Object key, String name) {
		final TypedProp<String> image = new TypedProp<String>(name, String.class);
		final TypedProp<String> uvSet = new TypedProp<String>(name + ".uvSet", Texture.DEFAULT_UVSET_NAME);

		return new IMatAttrs.MatProp<>(key, null,
			(props, saveImage, tex) -> {
				// Nothing is written when there is no image or saveImage returns null, so load
				// then finds no name and yields null.
				if (tex == null || tex.image == null) return;
				String imgName = saveImage.apply(tex.image);
				if (imgName != null) {
					props.set(image, imgName);
					props.set(uvSet, tex.uvSet);
				}
			},
			(props, loadImage) -> {
				String imgName = props.get(image);
				String set     = props.get(uvSet);

				// A stored UV set equal to this fixed name is read as the default set.
				if (set.equals("teciuv0x193fa"))
					set = Texture.DEFAULT_UVSET_NAME;

				if (imgName == null || imgName.isEmpty())
					return null;

				IImage img = loadImage.apply(imgName);
				if (img == null)
					return null;

				return Texture.repeated(img, set);
			});
	}

	public static IMatAttrs.MatProp<Color> newColorProp(Object key, String name, Color def) {
		final TypedProp<Integer> tProp = new TypedProp<Integer>(name, Integer.class);

		return new IMatAttrs.MatProp<Color>(key, def,
			(props, saveImages, value) -> {
				if (value == null) return;
				props.set(tProp, encodeARGB(value));
			},
			(props, loadImages) -> {
				Integer ci = props.get(tProp);
				if(ci==null)
					return def;
				return new Color(ci, true);
			});
	}

	public static <T> IMatAttrs.MatProp<T> newProp(Object key, String name, T def) {
		TypedProp<T> prop = new TypedProp<T>(name, def);
		return newProp(key, prop);
	}

	public static <T> IMatAttrs.MatProp<T> newProp(Object key, String name, Class<T> uclass) {
		TypedProp<T> prop = new TypedProp<T>(name, uclass);
		return newProp(key, prop);
	}

	private static <T> IMatAttrs.MatProp<T> newProp(Object key, TypedProp<T> tProp) {
		return new IMatAttrs.MatProp<T>(key, tProp.defVal,
		    (props, saveImages, value) -> { props.set(tProp, value); },
		    (props, loadImages) -> {
		        return props.get(tProp);
		    });
	}

	/**
	 * Places alpha, red, green and blue in bits 31-24, 23-16, 15-8 and 7-0: (255,128,0,64) gives
	 * 0x40FF8000, which Color(int, true) turns back into the same colour on load.
	 */
	private static int encodeARGB(final Color aValue) {
		return (aValue.getRed() << 16 & 0xFF0000) |
			   (aValue.getGreen() << 8 & 0xFF00) |
			   (aValue.getBlue() << 0 & 0xFF) |
			   (aValue.getAlpha() << 24 & 0xFF000000);
	}
}
