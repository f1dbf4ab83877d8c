/*
 * Holds material attributes as key/value pairs in a private PropertySet. set and remove throw, and
 * each apply and merge method copies all current entries into a new MatAttrs before writing new
 * values. Constructors funnel down to the key/value list form, filling channels not given with
 * their props' default values. Equality and hashing run over the ALL property list.
 */
package melvotra.scene3d.geom;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import melvotra.util.IPropertySet;
import melvotra.util.PropertySet;
import melvotra.util.theUtil;

public class MatAttrs implements IMatAttrs, Serializable {
	static final long serialVersionUID = 1;

	private final PropertySet d_props;

	public MatAttrs()
		{ this(Collections.emptyList()); }

	public MatAttrs(Color diffuseColor, Texture diffuseTexture, double  diffuseFade)
		{ this(diffuseColor, diffuseTexture, diffuseFade, NORMAL.defVal); }

	/**
	 * Specular channels and options take their props' default values.
	 */
	public MatAttrs
		( Color   diffuseColor,  Texture diffuseTexture
		, double  diffuseFade
		, Texture normal        
		)
		{
			this
				( diffuseColor,  diffuseTexture, diffuseFade
				, SPECULAR_COLOR.defVal, SPECULAR_TEXTURE.defVal, SPECULAR_FADE.defVal.doubleValue()
				, normal
				, OPTIONS.defVal.intValue()
				);
		}

	public MatAttrs
		( Color   diffuseColor,  Texture diffuseTexture
		, double  diffuseFade
		, Color   specularColor, Texture specularTexture
		, double  specularFade
		, Texture normal        
		, int     options
		)
		{
			this(
				DIFFUSE_COLOR, diffuseColor, DIFFUSE_TEXTURE, diffuseTexture, DIFFUSE_FADE, diffuseFade,
				SPECULAR_COLOR, specularColor, SPECULAR_TEXTURE, specularTexture, SPECULAR_FADE, specularFade,
				NORMAL, normal,
				OPTIONS, options
				);
		}

	public MatAttrs(Object... keyValues)
		{ this(Arrays.asList(keyValues)); }

	/**
	 * Keys sit at even indices with their value at the next odd index, e.g. (DIFFUSE_COLOR, red,
	 * DIFFUSE_FADE, 0.5); a key that is not an IPropertySet.Prop fails with ClassCastException,
	 * and an odd-length list trips the assertion or, without assertions, an index error after the
	 * last key.
	 */
	public MatAttrs(List<Object> keyValues) {
		assert keyValues.size() % 2 == 0;

		d_props = new PropertySet();

		for (int i = 0; i < keyValues.size(); i += 2)
			d_props.setIfNotDefault((IPropertySet.Prop)keyValues.get(i+0), keyValues.get(i+1));
	}

	/**
	 * Accepts any IMatAttrs, not only MatAttrs, comparing every property in ALL.
	 */
	@Override public boolean equals(Object o) {
		if (o == this)                  return true;
		if (!(o instanceof IMatAttrs))  return false;

		return compare((IMatAttrs)o, ALL);
	}

	@Override public int hashCode()
		{ return hash(ALL); }

	/**
	 * Mutation is refused; the apply and merge methods return new instances instead.
	 */
	@Override public <T> void set    (IPropertySet.Prop<T> k, T    v) { throw new UnsupportedOperationException(); }
	@Override public <T> void remove (IPropertySet.Prop<T> p)         { throw new UnsupportedOperationException(); }

	/**
	 * Starts from a full copy of this object, then merges only the listed props from a, so a
	 * contributes nothing outside that list.
	 */
	public MatAttrs mergeWith(IMatAttrs a, Collection<? extends IPropertySet.Prop<?>> props) {
		MatAttrs res = new MatAttrs();

		res.d_props.merge(d_props, ALL);
		res.d_props.merge(a, props);

		return res;
	}

	@Override public <T> T       get         (IPropertySet.Prop<T> prop)  { return d_props.get(prop); }
	@Override public <T> boolean isDefined   (IPropertySet.Prop<T> prop)  { return d_props.isDefined(prop); }

	public <T> MatAttrs apply(IPropertySet.Prop<T> prop, T val) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);
		result.d_props.setIfNotDefault(prop, val);
		return result;
	}

	public <T> MatAttrs apply(Object... kvs) {
		assert kvs.length % 2 == 0;

		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);

		for (int i = 0; i < kvs.length; i += 2)
			result.d_props.setIfNotDefault((IPropertySet.Prop)kvs[i+0], kvs[i+1]);

		return result;
	}

	public <T> MatAttrs applyColor(MatChannel channel, Color val) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);

		// Channels without a colour prop here (AMBIENT, NORMAL, BUMP, SHININESS, ROUGHNESS) fall
		// to default and return an unchanged copy.
		switch(channel) {
			case DIFFUSE  : result.d_props.setIfNotDefault(DIFFUSE_COLOR,   val); break;
			case EMISSIVE : result.d_props.setIfNotDefault(EMISSIVE_COLOR,  val); break;
			case OPACITY  : result.d_props.setIfNotDefault(OPACITY_COLOR,   val); break;
			case REFLECTION: result.d_props.setIfNotDefault(REFLECTION_COLOR,val); break;
			case SPECULAR : result.d_props.setIfNotDefault(SPECULAR_COLOR,  val); break;
			case METALLIC : result.d_props.setIfNotDefault(METALLIC_COLOR,  val); break;
			default:
		}
		return result;
	}

	public <T> MatAttrs applyFade(MatChannel channel, double val) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);

		// Only five channels have a fade; any other channel returns an unchanged copy.
		switch(channel) {
			case DIFFUSE  : result.d_props.setIfNotDefault(DIFFUSE_FADE,   val); break;
			case EMISSIVE : result.d_props.setIfNotDefault(EMISSIVE_FADE,  val); break;
			case OPACITY  : result.d_props.setIfNotDefault(OPACITY_FADE,   val); break;
			case REFLECTION: result.d_props.setIfNotDefault(REFLECTION_FADE,val); break;
			case SPECULAR : result.d_props.setIfNotDefault(SPECULAR_FADE,  val); break;
			default:
		}
		return result;
	}

	public <T> MatAttrs applyTexture(MatChannel channel, Texture val) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);

		// AMBIENT has no case and yields an unchanged copy; SHININESS and ROUGHNESS map to their
		// texture props.
		switch(channel) {
			case DIFFUSE  : result.d_props.setIfNotDefault(DIFFUSE_TEXTURE,   val); break;
			case EMISSIVE : result.d_props.setIfNotDefault(EMISSIVE_TEXTURE,  val); break;
			case OPACITY  : result.d_props.setIfNotDefault(OPACITY_TEXTURE,   val); break;
			case REFLECTION: result.d_props.setIfNotDefault(REFLECTION_TEXTURE,val); break;
			case SPECULAR : result.d_props.setIfNotDefault(SPECULAR_TEXTURE,  val); break;
			case METALLIC : result.d_props.setIfNotDefault(METALLIC_TEXTURE,  val); break;
			case BUMP     : result.d_props.setIfNotDefault(BUMP,  val); break;
			case NORMAL   : result.d_props.setIfNotDefault(NORMAL,  val); break;
			case SHININESS: result.d_props.setIfNotDefault(SHININESS_TEXTURE,val); break;
			case ROUGHNESS: result.d_props.setIfNotDefault(ROUGHNESS_TEXTURE,val); break;
		}
		return result;
	}

	public <T> MatAttrs applyValue(MatChannel channel, double val) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);

		// Opacity, metallic and roughness are stored as grey colours whose three components equal
		// val, so val must lie in 0..1 or the float Color constructor throws; 0.5 becomes
		// (128,128,128). SHININESS keeps the raw double, and other channels leave the copy
		// unchanged.
		switch(channel) {
			case OPACITY  : {
				Color color = new Color((float)val, (float)val, (float)val, 1.0f);
				result.d_props.setIfNotDefault(OPACITY_COLOR,   color); break; }
			case METALLIC : {
				Color color = new Color((float)val, (float)val, (float)val, 1.0f);
				result.d_props.setIfNotDefault(METALLIC_COLOR,  color); break; }
			case SHININESS: result.d_props.setIfNotDefault(SHININESS, val); break;
			case ROUGHNESS: {
				Color color = new Color((float)val, (float)val, (float)val, 1.0f);
				result.d_props.setIfNotDefault(ROUGHNESS_COLOR, color); break; }
		}
		return result;
	}

	public <T> MatAttrs applyWorkflow(IMatAttrs.Workflow val) {
		MatAttrs result = new MatAttrs();
		result.d_props.merge(d_props,ALL);

		result.d_props.setIfNotDefault(WORKFLOW, val);
		return result;
	}

	/**
	 * Gives an object whose stream held no d_props an empty PropertySet, written into the final
	 * field through theUtil.assignFinalField; on failure the trace is printed and the field stays
	 * null.
	 */
	private void readObject(final ObjectInputStream aStream) throws IOException, ClassNotFoundException {
		aStream.defaultReadObject();

		if (d_props == null) {
			try {
				theUtil.assignFinalField(this, MatAttrs.class, "d_props", new PropertySet());
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Splits alpha out of c: red at alpha 128 becomes opaque red diffuse plus an opacity of grey
	 * (128,128,128). An opaque or null c gives white opacity, and a null c is passed on as the
	 * diffuse value.
	 */
	public MatAttrs applyColorToDiffuseAndOpacity(Color c) {
		int alpha = 255;

		if (c != null && c.getAlpha() != 255) {
			alpha = c.getAlpha();
			c = new Color(c.getRed(), c.getGreen(), c.getBlue());
		}

		return apply(
		    DIFFUSE_COLOR, c,
		    OPACITY_COLOR, new Color(alpha, alpha, alpha)
		);
	}
}
