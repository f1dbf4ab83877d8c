package melvotra.scene3d.nativebuffered;

/**
 * A render surface without a native surface of its own; it draws through a concrete one, once it has one.
 */
public abstract class VirtualRenderSurface implements IRenderSurface {
	public abstract IConcreteRenderSurface getBackingSurface();
}
