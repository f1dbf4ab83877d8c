/*
 * Lets a geometry hand out the draggable handles that edit it.
 */
package melvotra.geometry.manip;

import java.util.Collection;

public interface IManipulatable {
	Collection<? extends IHandle> generateManipHandles();
}
