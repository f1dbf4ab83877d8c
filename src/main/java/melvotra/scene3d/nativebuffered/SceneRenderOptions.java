/*
 * Render option set stored natively and keyed by each property's integer key. get picks how to
 * read the native value from the class of the property's default value. set and remove forward to
 * the native side and then notify observers with the property that changed. The typed getters and
 * setters are thin wrappers over get and set.
 */
package melvotra.scene3d.nativebuffered;

import java.lang.reflect.Array;
import java.util.Observable;
import java.util.Observer;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.io.nativexfer.NativeManager;
import melvotra.util.IPropertySet;

public final class SceneRenderOptions extends ANativeObject implements ISceneRenderOptions
{  
  static {
    // LightModel values are sent and received as their ordinal, so reading depends on the order of
    // the enum's constants.
    NativeManager.registerWriter(LightModel.class, (strm, e) -> strm.writeInt(e.ordinal()));
    NativeManager.registerReader(LightModel.class, (strm) -> LightModel.values()[strm.readInt()]);
  }
  
  //------------------
  // public constructor
  //------------------

  public SceneRenderOptions()
  {
  }
  
  //------------------
  // native constructor
  //------------------
  
  protected SceneRenderOptions(final Integer id, final long token)
  {
    super(id, token);
  }
  
  // native enum
  private enum Methods {
    setProp, getProp, removeProp, isDefined
  }
  
  // observing method wrappers
  private ObservableHelper d_observableHelper = new ObservableHelper();
  
  public void addObserver(Observer o) { d_observableHelper.addObserver(o); }
  public void deleteObserver(Observer o) { d_observableHelper.deleteObserver(o); }
  public void deleteObservers() { d_observableHelper.deleteObservers(); }
  @Override
  public SceneRenderOptions clone() {
    // The copy gets a fresh observer helper and then receives every property in ALL_PROPS, read
    // from this object and written to the copy. Only the copy's new helper is notified, and it has
    // no observers yet.
    SceneRenderOptions clone = (SceneRenderOptions) super.clone();
    clone.d_observableHelper = new ObservableHelper();
    for(IPropertySet.Prop prop : ALL_PROPS) {
      clone.set(prop, get(prop));
    }
    return clone;
  }
  
  /**
   * Observable.notifyObservers does nothing unless the changed flag is set first, which is why
   * setChanged comes before it.
   */
  protected void markDirty(IPropertySet.Prop<?> prop) { d_observableHelper.setChanged(); d_observableHelper.notifyObservers(prop); }
  
  /**
   * Property keys must be Integers; any other key type fails this cast.
   */
  private static Integer key(IPropertySet.Prop<?> prop) { return (Integer) prop.key; }
  
  @Override
  public <T> T get(IPropertySet.Prop<T> prop) {
    // Arrays are read using the default value's length; for example, a float[] default of length 2
    // makes the native reply be read as two floats.
    if(prop.defVal.getClass().isArray()) {
      int length = Array.getLength(prop.defVal);
      return Native.manager.exec(SceneRenderOptions.class, this, Methods.getProp,
          (NativeManager m) -> m.readArray(prop.defVal.getClass(), length), key(prop));
    }
    return Native.manager.execGet(SceneRenderOptions.class, this, Methods.getProp, (Class<T>) prop.defVal.getClass(), key(prop));
  }
  
  @Override
  public <T> void set(IPropertySet.Prop<T> prop, T value) {
    // This check runs only when assertions are enabled.
    assert value != null;
    Native.manager.execMethod(SceneRenderOptions.class, this, Methods.setProp, key(prop), value);
    markDirty(prop);
  }
  
  @Override
  public <T> void remove(IPropertySet.Prop<T> prop) {
    Native.manager.execMethod(SceneRenderOptions.class, this, Methods.removeProp, key(prop));
    markDirty(prop);
  }
  
  @Override public <T> boolean isDefined(IPropertySet.Prop<T> prop) {
    return Native.manager.exec(SceneRenderOptions.class, this, Methods.isDefined, ABufferedNativeStream::readBoolean, key(prop));
  }
  
  public void merge(SceneRenderOptions om) {
    // Merges over every property in ALL_PROPS.
    merge(om, ALL_PROPS.stream());
  }
  
  public void setDepthTestEnabled(final boolean enabled) {
    set(DEPTHTEST_ENABLED, enabled);
  }
  
  public boolean isDepthTestEnabled() {
    return get(DEPTHTEST_ENABLED);
  }
  
  public void setPolygonOffset(final float offsetFactor, final float offsetUnits) {
    set(SOLID_POLYGON_OFFSET, new float[] {offsetFactor, offsetUnits});
  }
  
  public float[] getPolygonOffset() { return get(SOLID_POLYGON_OFFSET); }
  
  public LightModel getLightModel() {
    return get(LIGHTMODEL);
  }
  
  public void setLightModel(final LightModel lightModel) {
    set(LIGHTMODEL, lightModel);
  }
  
  public void setDrawOutlines(final boolean outline) {
    set(DRAW_OUTLINES, outline);
  }
  
  public boolean drawOutlines() {
    return get(DRAW_OUTLINES);
  }
  
  public void setShowTextures(final boolean showTextures) {
    set(DRAW_TEXTURES, showTextures);
  }
  
  public boolean showTextures() {
    return get(DRAW_TEXTURES);
  }
  
  public void setShowMaterials(final boolean showMaterials) {
    set(DRAW_MATERIALS, showMaterials);
  }
  
  public boolean showMaterials(){
    return get(DRAW_MATERIALS);
  }
  
  public void setDrawWireframe(final boolean drawWireFrame) {
    set(DRAW_WIREFRAME, drawWireFrame);
  }
  
  public boolean drawWireframe() {
    return get(DRAW_WIREFRAME);
  }
  
  public boolean drawSelectedFaceOutlines() {
    return get(DRAW_SELECTED_FACES_OUTLINE);
  }
  
  public void setDrawSelectedFaceOutlines(final boolean drawSelectedFaceOutlines) {
    set(DRAW_SELECTED_FACES_OUTLINE, drawSelectedFaceOutlines);
  }
  
  public boolean getAutoClip() { return get(AUTO_CLIP); }
  public void setAutoClip(final boolean autoClip) {
    set(AUTO_CLIP, autoClip);
  }
  
  // exposes setChanged so changes can be signalled from outside the Observable
  private static class ObservableHelper extends Observable {

    @Override public void setChanged() { super.setChanged(); }
    
  }
}
