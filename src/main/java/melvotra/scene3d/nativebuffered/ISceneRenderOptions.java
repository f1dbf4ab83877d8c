/*
 * Declares the typed scene rendering options, each a Prop with a numeric id and a default value,
 * plus ALL_PROPS listing them for code that walks every option. Ids run from 0 to 10, with 1
 * unused.
 */
package melvotra.scene3d.nativebuffered;

import java.util.List;

import melvotra.util.IPropertySet;

public interface ISceneRenderOptions extends IPropertySet, Cloneable
{
	public static enum LightModel { DISABLED, LOCAL_CAMERA, INFINITE_CAMERA }
	public static final Prop<LightModel> LIGHTMODEL =						new Prop<>(0, LightModel.LOCAL_CAMERA);
	public static final Prop<Boolean> DRAW_OUTLINES =						new Prop<>(2, false);
	public static final Prop<Boolean> DRAW_WIREFRAME =						new Prop<>(3, false);
	public static final Prop<Boolean> DRAW_TEXTURES =						new Prop<>(4, true);
	public static final Prop<Boolean> DRAW_MATERIALS =						new Prop<>(5, true);
	public static final Prop<Boolean> DEPTHTEST_ENABLED =					new Prop<>(6, true);
	public static final Prop<Boolean> DRAW_SELECTED_FACES_OUTLINE =			new Prop<>(7, true);
	public static final Prop<Boolean> AUTO_CLIP = new Prop<>(8, true);
	public static final Prop<float[]> SOLID_POLYGON_OFFSET =				new Prop<>(9, new float[] { 1, 1 });
	public static final Prop<float[]> OUTLINE_POLYGON_OFFSET =				new Prop<>(10, new float[] { 0, 0 });
	
	/**
	 * Declared after every Prop, so static initialization in textual order has already assigned
	 * them before this list is built.
	 */
	public static final List<Prop<?>> ALL_PROPS = IPropertySet.getAllDeclaredPublicStaticProps(ISceneRenderOptions.class);
}
