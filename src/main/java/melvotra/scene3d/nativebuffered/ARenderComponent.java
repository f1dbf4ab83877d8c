/*
 * Java-side proxy for a native render component: showing and querying visibility are both
 * forwarded to the native side through Native.manager, with each native method picked by the
 * ordinal of a private enum.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public abstract class ARenderComponent extends ANativeObject implements IRenderComponent {
    public ARenderComponent() {

    }

    protected ARenderComponent(Integer id, long addr) {
        super(id, addr);
    }

    /**
     * The ordinals of these constants are the method numbers sent to the native side, so
     * reordering or inserting constants changes which native method each call reaches.
     */
    private enum Methods {
        setVisible, isVisible,
    }

    @Override
    public Class resolveNativeClass() {
        return ARenderComponent.class;
    }

    @Override
    public void setVisible(boolean visible) {
        Native.manager.execMethod(ARenderComponent.class, this, Methods.setVisible.ordinal(), visible);
    }

    @Override
    public boolean isVisible() {
        return Native.manager.execGet(ARenderComponent.class, this, Methods.isVisible.ordinal(), Boolean.class);
    }
}
