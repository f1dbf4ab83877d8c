/*
 * Gives access to one keyboard device and one mouse device.
 */
package melvotra.gui.tool;

public interface IDeviceManager
{
    IKeyboardDevc getKeyboard();

    IMouseDevc getMouse();
}
