/*
 * Java-side proxy for a native render surface. Each operation is sent through Native.manager as an
 * enum constant of Methods, and results are read back either by execGet, by a reader lambda passed
 * to exec, or by reading the reply buffer directly while holding its lock. Render requests go
 * through an embedded ARenderCounter that calls the subclass's forceRender with a viewport. The
 * counter builds its full viewport from the surface's current native size. An FPSTimer is kept per
 * surface and exposed for callers.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Dimension;
import java.util.function.Supplier;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;
import melvotra.scene3d.FPSTimer;
import melvotra.util.IPropertySet;

public abstract class ARenderSurface extends ANativeObject implements IRenderSurface {
    private FPSTimer d_fpsTimer = new FPSTimer();
    private Thread d_animatingThread = null;

    /**
     * Adapts the counter to this surface. Each getFullVP makes two native size round trips,
     * because getWidth and getHeight each call getSize.
     */
    private ARenderCounter d_renderCounter = new ARenderCounter() {
        @Override
        protected void forceRender(Viewport vp) {
            ARenderSurface.this.forceRender(vp);
        }

        @Override
        protected Viewport getFullVP() {
            return new Viewport(0,0, getWidth(), getHeight());
        }
    };

    protected abstract void forceRender(Viewport vp);

    private enum Methods {
        updateLayout,

        setRootPanel, getRootPanel,

        setSize, getSize,

        setProp,

        getOpenGLInfo, getAdapter, testRenderPrefs,

        setMaterialShadersEnabled, getMaterialShadersEnabled
    }

    /**
     * A surface built on the Java side starts with a fresh RenderPanel as its root. The (id, addr)
     * constructor does not set a root panel.
     */
    public ARenderSurface() {
        setRootPanel(new RenderPanel());
    }

    protected ARenderSurface(Integer id, long addr) {
        super(id, addr);
    }

    @Override
    public Class resolveNativeClass() {
        return ARenderSurface.class;
    }

    private void exec(Methods method, Object ... params) {
        Native.manager.execMethod(ARenderSurface.class, this, method, params);
    }

    @Override
    public void setRootPanel(RenderPanel rp) {
        exec(Methods.setRootPanel, rp);
    }

    @Override
    public RenderPanel getRootPanel() {
        return Native.manager.execGet(ARenderSurface.class, this, Methods.getRootPanel, RenderPanel.class);
    }

    @Override
    public void updateLayout() {
        exec(Methods.updateLayout);
    }

    @Override
    public void setSize(int width, int height) {
        exec(Methods.setSize, width, height);
    }

    @Override
    public int getWidth() {
        return getSize().width;
    }

    @Override
    public int getHeight() {
        return getSize().height;
    }

    /**
     * The native reply is decoded into a Dimension by nb3dUtil::readDimension.
     */
    public Dimension getSize() {
        return Native.manager.exec(ARenderSurface.class, this, Methods.getSize, nb3dUtil::readDimension);
    }

    public FPSTimer getFPSTimer() {
        return d_fpsTimer;
    }

    @Override
    public void pauseRender() {
        d_renderCounter.pauseRender();
    }

    @Override
    public void render() {
        d_renderCounter.render();
    }

    @Override
    public void render(Viewport vp) {
        d_renderCounter.render(vp);
    }

    @Override
    public void resumeRender() {
        d_renderCounter.resumeRender();
    }

    @Override
    public void resumeRender(boolean render) {
        d_renderCounter.resumeRender(render);
    }

    /**
     * Properties whose key is not an Integer are dropped without any call. PROP_COMPRESS_SIZE4
     * values are sent as the ordinal of their YesNoAuto constant, and every other value is sent
     * unchanged.
     */
    @Override
    public <T> void setProp(IPropertySet.Prop<T> prop, T value) {
        if ((prop.key instanceof Integer) == false)
            return;

        Object val = value;

        if (prop == PROP_COMPRESS_SIZE4)
            val = ((IRenderSurface.YesNoAuto)value).ordinal();

        exec(Methods.setProp, prop.key, val);
    }

    /**
     * The write-buffer lock is held across the call, the flush and all reads so that the reply
     * read here belongs to this request. The reads must follow the native write order: vendor,
     * renderer, GL version, shading version, build.
     */
    @Override
    public OpenGLInfo getOpenGLInfo() {
        Native.manager.lockWriteBuffer();
        try {
            Native.manager.execMethod(ARenderSurface.class, this, Methods.getOpenGLInfo);
            Native.manager.flush();

            String vendor = Native.manager.readString();
            String renderer = Native.manager.readString();

            // Reads one version record as prefix, major, minor, revision and suffix. It is called
            // twice, first for the GL version and then for the shading-language version.
            Supplier<VersionInfo> getVerInfo = () -> {
                String prefix = Native.manager.readString();
                int maj = Native.manager.readInt();
                int min = Native.manager.readInt();
                int rev = Native.manager.readInt();
                String suffix = Native.manager.readString();

                return new VersionInfo(prefix, new Version(maj, min, rev), suffix);
            };
            VersionInfo version = getVerInfo.get();
            VersionInfo shading = getVerInfo.get();
            int build = Native.manager.readInt();
            return new OpenGLInfo(vendor, renderer, version, shading, build);
        } finally {
            Native.manager.unlockWriteBuffer();
        }
    }

    @Override
    public Adapter getAdapter() {
        // The native side returns an index into Adapter.values(). An index outside that range
        // throws ArrayIndexOutOfBoundsException.
        int index = Native.manager.execGet(ARenderSurface.class, this, Methods.getAdapter, Integer.class);

        return Adapter.values()[index];
    }

    @Override
    public SurfPrefs testRenderPrefs() {
        // The reply is read in a fixed order: two booleans (vertex buffers, shaders), then a float
        // for anisotropic filtering, then an int sample count.
        return Native.manager.exec(ARenderSurface.class, this, Methods.testRenderPrefs, man -> {
            SurfPrefs prefs = new SurfPrefs();

            prefs.vertexBuffers = man.readBoolean();
            prefs.shaders = man.readBoolean();
            prefs.anisotropicFiltering = man.readFloat();
            prefs.multisamples = man.readInt();

            return prefs;
        });
    }

    @Override
    public void setMaterialShadersEnabled(boolean enabled, boolean force) {
        Native.manager.execMethod(ARenderSurface.class, this, Methods.setMaterialShadersEnabled, enabled, force);
    }

    @Override
    public boolean getMaterialShadersEnabled() {
        return Native.manager.execGet(ARenderSurface.class, this, Methods.getMaterialShadersEnabled, Boolean.class);
    }
}
