/*
 * Java-side proxy for a native axes overlay component. It sets the axis, box, text and background
 * colours, the font face and the camera whose orientation the axes follow. Each setter sends the
 * ordinal of a private enum constant, plus its argument, to Native.manager.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Color;

import melvotra.io.nativexfer.Native;

public class AxesScene extends ARenderComponent {
    private enum Methods {
        setAxesAxisColor, setAxesBoxColor, setAxesTextColor, setAxesBackgroundColor,
        setFontFace, setBaseCamera
    }

    /**
     * Evaluated once, when the class is initialised, from TextRenderer.getDefaultFont.
     */
    public static final String DEFAULT_FACE = TextRenderer.getDefaultFont();

    /**
     * Sets the font face at construction, so a new scene always starts with DEFAULT_FACE.
     */
    public AxesScene() {
        setFontFace(DEFAULT_FACE);
    }

    protected AxesScene(Integer id, long addr) {
        super(id, addr);
    }

    @Override
    public Class resolveNativeClass() {
        return AxesScene.class;
    }

    /**
     * getComponents(new float[4]) yields the colour's components in its own colour space followed
     * by alpha. For an sRGB colour this is red, green, blue and alpha in 0 to 1.
     */
    public void setAxisColor(Color val) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesAxisColor.ordinal(), val.getComponents(new float[4]));
    }

    public void setBoxColor(Color val) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesBoxColor.ordinal(), val.getComponents(new float[4]));
    }

    public void setTextColor(Color val) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesTextColor.ordinal(), val.getComponents(new float[4]));
    }

    public void setBackgroundColor(Color val) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setAxesBackgroundColor.ordinal(), val.getComponents(new float[4]));
    }

    public void setFontFace(String font) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setFontFace.ordinal(), font);
    }

    public void setBaseCamera(Camera camera) {
        Native.manager.execMethod(AxesScene.class, this, Methods.setBaseCamera.ordinal(), camera);
    }
}
