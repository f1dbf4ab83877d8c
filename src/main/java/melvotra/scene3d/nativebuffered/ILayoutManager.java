package melvotra.scene3d.nativebuffered;

import melvotra.util.Keyable;

/**
 * Layout manager of a render container.
 */
public interface ILayoutManager extends Keyable {

}
