/*
 * Material attributes as a property set. Each channel's color, texture, fade or scalar is a
 * MatProp that carries its key, default, and its own XML saver and loader. ALL fixes which props
 * load and save visit, and in what order. The MatChannel accessors map a channel to its value.
 * load reads every prop, builds a MatAttrs, then upgrades data older than V001, while save writes
 * the version tag before the props. Transparency comes from diffuse alpha scaled by the opacity
 * color's red component.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import melvotra.TeciIO;
import melvotra.image.IImage;
import melvotra.util.IPropertySet;
import melvotra.util.TeciProps;
import melvotra.util.TriConsumer;
import melvotra.util.TypedProp;

public interface IMatAttrs extends IPropertySet {
	/**
	 * Default is V000's ordinal 0. save writes curr()'s ordinal through setIfNotDefault, so any
	 * newer version is stored.
	 */
	public static final TypedProp<Integer> PROP_XML_VERSION = new TypedProp<>("mat.version", XmlVersion.V000.ordinal());

	public enum XmlVersion {
		V000, V001;

		/**
		 * The latest version is always the last constant, so appending a constant moves curr()
		 * forward.
		 */
		public static XmlVersion curr() {
			return values()[values().length-1];
		}

		/**
		 * An index past the known versions falls back to V000, so load treats it as old data and
		 * runs the upgrade.
		 */
		public static XmlVersion parse(int idx) {
			if (idx >= XmlVersion.values().length) {
				return V000;
			}
			return values()[idx];
		}
	}

	/**
	 * Property with its own XML codec. The saver gets a function that turns an image into a
	 * string, and the loader gets one that turns a string back into an image.
	 */
	public static class MatProp<T> extends IPropertySet.Prop<T> {
		public final TriConsumer<TeciProps, Function<IImage, String>, T> xmlSaver;
		public final BiFunction<TeciProps, Function<String, IImage>, T> xmlLoader;

		public MatProp(Object key, T defValue, TriConsumer<TeciProps, Function<IImage, String>, T> xmlSaver, BiFunction<TeciProps, Function<String, IImage>, T> xmlLoader) {
			super(key, defValue);
			this.xmlSaver = xmlSaver;
			this.xmlLoader = xmlLoader;
		}

		public T load(TeciProps xml, Function<String, IImage> imgLoader) {
			return xmlLoader.apply(xml, imgLoader);
		}

		public void save(TeciProps xml, Function<IImage, String> imgSaver, T value) {
			xmlSaver.accept(xml, imgSaver, value);
		}
	}

	/**
	 * Stored by WORKFLOW, which defaults to SPECULAR.
	 */
	enum Workflow { SPECULAR, METALLIC };
	
	// Options
	int OPT_ONESIDED = 2;
	
	/**
	 * Texture props take no default argument, while color, double, integer and workflow props each
	 * get an explicit default.
	 */
	MatProp<Texture> 			BUMP = MatUtil.<Texture>newTexProp(0, "bump.tex");
	MatProp<Double>				BUMP_SCALE = MatUtil.newProp(1, "bump.scale", 1.0);

	MatProp<Color> 				AMBIENT_COLOR = MatUtil.<Color>newColorProp(2, "ambient.color", new Color(0.2f, 0.2f, 0.2f));
	MatProp<Texture> 			AMBIENT_TEXTURE = MatUtil.<Texture>newTexProp(3, "ambient.tex");
	MatProp<Double>				AMBIENT_FADE = MatUtil.newProp(4, "ambient.fade", 1.0);

	MatProp<Color> 				DIFFUSE_COLOR = MatUtil.<Color>newColorProp(5, "diffuse.color", Color.WHITE);
	MatProp<Texture> 			DIFFUSE_TEXTURE = MatUtil.<Texture>newTexProp(6, "diffuse.tex");
	MatProp<Double>				DIFFUSE_FADE = MatUtil.newProp(7, "diffuse.fade", 1.0);

	MatProp<Color> 				EMISSIVE_COLOR = MatUtil.<Color>newColorProp(8, "emissive.color", Color.BLACK);
	MatProp<Texture> 			EMISSIVE_TEXTURE = MatUtil.<Texture>newTexProp(9, "emissive.tex");
	MatProp<Double>				EMISSIVE_FADE = MatUtil.newProp(10, "emissive.fade", 1.0);

	MatProp<Texture> 			NORMAL = MatUtil.<Texture>newTexProp(11, "normal.tex");

	MatProp<Color> 				OPACITY_COLOR = MatUtil.<Color>newColorProp(12, "opacity.color", Color.WHITE);
	MatProp<Texture> 			OPACITY_TEXTURE = MatUtil.<Texture>newTexProp(13, "opacity.tex");
	MatProp<Double>				OPACITY_FADE = MatUtil.newProp(14, "opacity.fade", 1.0);

	MatProp<Color> 				REFLECTION_COLOR = MatUtil.<Color>newColorProp(15, "reflection.color", Color.BLACK);
	MatProp<Texture> 			REFLECTION_TEXTURE = MatUtil.<Texture>newTexProp(16, "reflection.tex");
	MatProp<Double>				REFLECTION_FADE = MatUtil.newProp(17, "reflection.fade", 1.0);

	MatProp<Color> 				SPECULAR_COLOR = MatUtil.<Color>newColorProp(18, "specular.color", Color.BLACK);
	MatProp<Texture> 			SPECULAR_TEXTURE = MatUtil.<Texture>newTexProp(19, "specular.tex");
	MatProp<Double>				SPECULAR_FADE = MatUtil.newProp(20, "specular.fade", 1.0);

	/**
	 * Shininess is a plain double, whereas opacity, metallic and roughness keep their scalar in a
	 * color; getValue returns it unscaled.
	 */
	MatProp<Double>				SHININESS = MatUtil.newProp(21, "shininess", 0.0);
	MatProp<Texture> 			SHININESS_TEXTURE = MatUtil.<Texture>newTexProp(125806655, "shininess.tex");

	/**
	 * Holds option values such as OPT_ONESIDED; default 0.
	 */
	MatProp<Integer>			OPTIONS = MatUtil.newProp(22, "options", 0); // Backface cull

	MatProp<Color> 				METALLIC_COLOR = MatUtil.<Color>newColorProp(23, "metallic.color", Color.BLACK);
	MatProp<Texture> 			METALLIC_TEXTURE = MatUtil.<Texture>newTexProp(24, "metallic.tex");

	MatProp<Color> 				ROUGHNESS_COLOR = MatUtil.<Color>newColorProp(25, "roughness.color", Color.BLACK);
	MatProp<Texture> 			ROUGHNESS_TEXTURE = MatUtil.<Texture>newTexProp(26, "roughness.tex");

	MatProp<Workflow>			WORKFLOW = MatUtil.newProp(27, "workflow", Workflow.SPECULAR);

	/**
	 * A prop left out of this list is neither loaded nor saved. load pairs each entry with its
	 * value in this order.
	 */
	List<MatProp<?>>			ALL = Arrays.asList(
			BUMP, BUMP_SCALE,
			AMBIENT_COLOR, AMBIENT_TEXTURE, AMBIENT_FADE,
			DIFFUSE_COLOR, DIFFUSE_TEXTURE,	DIFFUSE_FADE,
			EMISSIVE_COLOR, EMISSIVE_TEXTURE, EMISSIVE_FADE,
			NORMAL,
			OPACITY_COLOR, OPACITY_TEXTURE,	OPACITY_FADE,
			REFLECTION_COLOR, REFLECTION_TEXTURE, REFLECTION_FADE,
			SPECULAR_COLOR, SPECULAR_TEXTURE, SPECULAR_FADE,
			SHININESS, SHININESS_TEXTURE,
			METALLIC_COLOR, METALLIC_TEXTURE,
			ROUGHNESS_COLOR, ROUGHNESS_TEXTURE,
			OPTIONS, WORKFLOW);

	/**
	 * Every channel not matched here returns null.
	 */
	default Texture getTexture(MatChannel mat) {
		switch(mat) {
		case AMBIENT:		return get(AMBIENT_TEXTURE);
		case BUMP:			return get(BUMP);		
		case DIFFUSE:		return get(DIFFUSE_TEXTURE);		
		case EMISSIVE:		return get(EMISSIVE_TEXTURE);
		case NORMAL:		return get(NORMAL);		
		case OPACITY:		return get(OPACITY_TEXTURE);		
		case REFLECTION:	return get(REFLECTION_TEXTURE);
		case SPECULAR:		return get(SPECULAR_TEXTURE);
		case SHININESS:		return get(SHININESS_TEXTURE);
		case METALLIC:		return get(METALLIC_TEXTURE);
		case ROUGHNESS:		return get(ROUGHNESS_TEXTURE);
		default:			return null;
		}
	}

	// Scalar channels such as ROUGHNESS keep their value in the red component of the color,
	// see getValue()
	
	default Color getColor(MatChannel mat) {
		// getValue relies on OPACITY, METALLIC and ROUGHNESS returning a color here. BUMP, NORMAL
		// and SHININESS give null.
		switch(mat) {
		case AMBIENT:		return get(AMBIENT_COLOR);
		case BUMP:			return null;
		case DIFFUSE:		return get(DIFFUSE_COLOR);		
		case EMISSIVE:		return get(EMISSIVE_COLOR);		
		case NORMAL:		return null;		
		case OPACITY:		return get(OPACITY_COLOR);		
		case REFLECTION:	return get(REFLECTION_COLOR);
		case SPECULAR:		return get(SPECULAR_COLOR);
		case SHININESS:		return null;
		case METALLIC:		return get(METALLIC_COLOR);
		case ROUGHNESS:		return get(ROUGHNESS_COLOR);
		default:			return null;
		}
	}

	/**
	 * Channels with no fade prop, such as metallic, roughness and shininess, fall through to 1.0.
	 */
	default double getFade(MatChannel mat) {
		switch(mat) {
		case AMBIENT:		return get(AMBIENT_FADE);
		case BUMP:			return 1.0;
		case DIFFUSE:		return get(DIFFUSE_FADE);		
		case EMISSIVE:		return get(EMISSIVE_FADE);		
		case NORMAL:		return 1.0; 
		case OPACITY:		return get(OPACITY_FADE);		
		case REFLECTION:	return get(REFLECTION_FADE);
		case SPECULAR:		return get(SPECULAR_FADE);
		default:			return 1.0;
		}		
	}
	
	/**
	 * Red 255 gives 1.0 and red 51 gives 0.2. With the defaults, opacity (white) reads 1.0 and
	 * roughness (black) reads 0.0. Unlisted channels give 0.
	 */
	default double getValue(MatChannel mat) {
		switch(mat) {
		case OPACITY: 		return getColor(mat).getRed() / 255.0;
		case SHININESS: 	return get(SHININESS);
		case METALLIC:		return getColor(mat).getRed() / 255.0; 
		case ROUGHNESS:		return getColor(mat).getRed() / 255.0; 
		default:			return 0;
		}		
	}

	default Workflow getWorkflow() { return get(WORKFLOW); }

	default int getOptions() { return get(OPTIONS); }
	
	/**
	 * Builds an alternating list, prop then its loaded value, for every entry in ALL, which
	 * MatAttrs takes as its input.
	 */
	public static IMatAttrs load(TeciProps xml, Function<String, IImage> imgLoader) {
		List<Object> props = new ArrayList<>();
		for(MatProp<?> prop: ALL) {
			props.add(prop);
			props.add(prop.load(xml, imgLoader));
		}
	
		XmlVersion version = XmlVersion.parse(xml.getInt(PROP_XML_VERSION));
	
		MatAttrs attrs = new MatAttrs (props);
		// Data tagged V000, or with an out-of-range tag, is upgraded by resolvePre16MatAttrs,
		// whose result replaces attrs.
		if(version.ordinal() < XmlVersion.V001.ordinal()) {
			attrs = TeciIO.resolvePre16MatAttrs(attrs);
		}
		return attrs;
	}

	/**
	 * Raw MatProp lets the value from get(prop) pass to that prop's saver without a cast.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	default void save(TeciProps xml, Function<IImage, String> imgSaver) {
		xml.setIfNotDefault(PROP_XML_VERSION, XmlVersion.curr().ordinal());

		for(MatProp prop: ALL) {
			prop.save(xml, imgSaver, get(prop));
		}
	}

	default Set<String> getUVSets() {
		return MatUtil.getUVSets(this);
	}

	// Combines the diffuse alpha with the opacity (red channel)
	default int getAlphaFromDiffuseAndOpacity() {
		Color diffuseColor = getColor(MatChannel.DIFFUSE);
		Color opacityColor = getColor(MatChannel.OPACITY);
		// Example: diffuse alpha 255 and opacity red 128 give 255 * 128 / 255 = 128. Integer
		// division keeps the result within 0..255.
		return (diffuseColor.getAlpha() * opacityColor.getRed()) / 255;
	}
	
	/**
	 * Same alpha rule as getAlphaFromDiffuseAndOpacity, but it returns null when there is no
	 * diffuse color and reuses the diffuse color when alpha is unchanged.
	 */
	default Color getDiffuseColorWithOpacity() {
		Color diffuseColor = getColor(MatChannel.DIFFUSE);
		if (diffuseColor == null)
			return null;
		Color opacityColor = getColor(MatChannel.OPACITY);
		int alpha = (diffuseColor.getAlpha() * opacityColor.getRed()) / 255;
		// Opacity red 255 keeps alpha as it is, since a * 255 / 255 = a.
		if (alpha == diffuseColor.getAlpha())
			return diffuseColor;
		else
			return new Color(diffuseColor.getRed(), diffuseColor.getGreen(), diffuseColor.getBlue(), alpha);
	}
}
