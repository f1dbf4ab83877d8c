/*
 * Holds the keyboard and mouse given at construction and returns those same instances from its
 * getters; neither can be replaced afterward.
 */
package melvotra.gui.tool;

public class DefaultDeviceMgr implements IDeviceManager
{
    private final IKeyboardDevc d_keyboard;
    private final IMouseDevc d_mouse;

    public DefaultDeviceMgr(IKeyboardDevc keyboard, IMouseDevc mouse)
    {
        d_keyboard = keyboard;
        d_mouse = mouse;
    }

    @Override
    public IKeyboardDevc getKeyboard()
    {
        return d_keyboard;
    }

    @Override
    public IMouseDevc getMouse()
    {
        return d_mouse;
    }
}
