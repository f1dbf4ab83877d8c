/*
 * Describes a drawing surface that is sized, given a root RenderPanel, laid out, repainted and
 * rendered whole or per Viewport, with rendering paused and resumed around other work. It also
 * reports the OpenGL vendor, renderer, version data and adapter. It accepts typed properties,
 * tests render preferences and toggles material shaders. The nested classes are immutable value
 * holders whose no-arg constructors give placeholder defaults.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.util.IPropertySet;
import melvotra.util.Keyable;

public interface IRenderSurface extends Keyable
{
	public static class Version {
		public final int major, minor, release;
		public Version(int major, int minor, int release) { this.major = major; this.minor = minor; this.release = release; }
		/**
		 * Defaults to version 1.1.0.
		 */
		public Version() { this(1, 1, 0); }
	}

	public static class VersionInfo {
		public final String versionStr;
		public final Version version;
		public final String vendorVer;
		public VersionInfo(String versionStr, Version version, String vendorVer) {
			this.versionStr = versionStr;
			this.version = version;
			this.vendorVer = vendorVer;
		}
		/**
		 * Defaults to empty strings and a 1.1.0 Version.
		 */
		public VersionInfo() { this("", new Version(), ""); }
	}
	
	public static enum Adapter { AMD, NVIDIA, INTEL, UNKNOWN }
	public static class OpenGLInfo {
		public final String vendor;
		public final String renderer;
		public final VersionInfo version, glslVersion;
		public final int build;
		public OpenGLInfo(String vendor, String renderer, VersionInfo version, VersionInfo glslVersion, int build) {
			this.vendor = vendor;
			this.renderer = renderer;
			this.version = version;
			this.glslVersion = glslVersion;
			this.build = build;
		}
		/**
		 * Placeholder info: empty strings, default VersionInfo objects and build -1.
		 */
		public OpenGLInfo() { this("", "", new VersionInfo(), new VersionInfo(), -1); }
	}

	public static enum YesNoAuto { NO, YES, AUTO }
	public static final IPropertySet.Prop<YesNoAuto> PROP_COMPRESS_SIZE4 = new IPropertySet.Prop<>(0x9A8F3, YesNoAuto.AUTO);
	public static final IPropertySet.Prop<Double> PROP_MAX_TEXTURE_ANISOTROPY = new IPropertySet.Prop<>(0xAF32F, 16.0);

	public void setSize(int width, int height);

	public int getWidth();

	public int getHeight();

	public void setRootPanel(RenderPanel panel);

	public RenderPanel getRootPanel();

	public void updateLayout();

	public void repaint();

	public void pauseRender();

	public void render();

	public void render(Viewport vp);

	public void resumeRender();

	public void resumeRender(boolean force);
	
	public <T> void setProp(IPropertySet.Prop<T> prop, T value);
	
	OpenGLInfo getOpenGLInfo();
	
	/**
	 * Joins vendor and renderer with one space, dereferencing the result of getOpenGLInfo
	 * directly, so a null from it would throw here.
	 */
	default String getRenderID() {
		OpenGLInfo info = getOpenGLInfo();
		return info.vendor + " " + info.renderer;
	}
	
	Adapter getAdapter();
	
	public static class SurfPrefs {
		public boolean shaders = true, vertexBuffers = true;
		public double anisotropicFiltering = Double.NaN;
		public int multisamples = -1;

		/**
		 * True when any feature is turned down: shaders or vertex buffers off, anisotropy set to
		 * exactly 1.0, or zero multisamples. The defaults (true, true, NaN, -1) give false, and so
		 * do 4 multisamples with anisotropy 8.0.
		 */
		public boolean isSafe() {
			return !shaders					||
					!vertexBuffers			||
					(!Double.isNaN(anisotropicFiltering) && anisotropicFiltering == 1.0)	||
					multisamples == 0;
		}
	}
	
	public SurfPrefs testRenderPrefs();

	public void setMaterialShadersEnabled(boolean enabled, boolean force);

	public boolean getMaterialShadersEnabled();
}
