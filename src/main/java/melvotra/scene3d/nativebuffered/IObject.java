package melvotra.scene3d.nativebuffered;

/**
 * IObject is a generic scene component.
 *
 */
public interface IObject {
}
