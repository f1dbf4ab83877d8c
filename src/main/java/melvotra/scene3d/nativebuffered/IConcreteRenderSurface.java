/*
 * A render surface that can also return a float Z value at pixel x, y.
 */
package melvotra.scene3d.nativebuffered;

public interface IConcreteRenderSurface extends IRenderSurface {
	public float getZValue(int x, int y);
}
