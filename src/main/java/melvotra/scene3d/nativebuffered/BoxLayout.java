/*
 * Java-side proxy for a native box layout that arranges render components in one row or column.
 * Children, spacers, removal and clearing are sent to Native.manager with an enum constant of
 * Methods. Per-child flags choose how a child expands and aligns. The orientation is sent once,
 * from the public constructors, and cannot be changed afterwards from Java.
 */
package melvotra.scene3d.nativebuffered;

import melvotra.io.nativexfer.ANativeObject;
import melvotra.io.nativexfer.Native;

public class BoxLayout extends ANativeObject implements ILayoutManager {
    private enum Methods {
        add, addSpacer, remove, clear,

        setOrient
    }

    public enum Orient {VERTICAL, HORIZONTAL}

    /**
     * Bit flags combined with bitwise OR. Expand bits are 1 and 2, so FLAG_EXPAND is 3. The align
     * bits are 4, 8, 16 and 32.
     */
    public static final int
            FLAG_EXPAND_HORIZONTAL =(1<<0),
            FLAG_EXPAND_VERTICAL =(1<<1),
            FLAG_EXPAND = FLAG_EXPAND_HORIZONTAL | FLAG_EXPAND_VERTICAL,

    FLAG_ALIGN_LEFT =(1<<2),
            FLAG_ALIGN_RIGHT =(1<<3),
            FLAG_ALIGN_TOP =(1<<4),
            FLAG_ALIGN_BOTTOM =(1<<5)
    ;

    /**
     * A layout with no orientation given is horizontal.
     */
    public BoxLayout() {
        this(Orient.HORIZONTAL);
    }

    /**
     * The orientation is sent as its ordinal: VERTICAL as 0 and HORIZONTAL as 1.
     */
    public BoxLayout(Orient orient) {
        setOrient(orient);
    }

    protected BoxLayout(Integer id, long addr) {
        super(id, addr);
    }

    @Override
    public Class resolveNativeClass() {
        return BoxLayout.class;
    }

    public void add(IRenderComponent comp) {
        add(comp, 0);
    }

    /**
     * Missing arguments default to 0, meaning no flags set and no padding.
     */
    public void add(IRenderComponent comp, int flags) {
        add(comp, flags, 0);
    }

    public void add(IRenderComponent comp, int flags, int padding) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.add, comp, flags, padding);
    }

    public void addSpacer(int width) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.addSpacer, width);
    }

    public void remove(IRenderComponent comp) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.remove, comp);
    }

    public void clear() {
        Native.manager.execMethod(BoxLayout.class, this, Methods.clear);
    }

    /**
     * Private, so it can only run from the constructors. The (id, addr) constructor does not send
     * an orientation.
     */
    private void setOrient(Orient orient) {
        Native.manager.execMethod(BoxLayout.class, this, Methods.setOrient, orient.ordinal());
    }
}
