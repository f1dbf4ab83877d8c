/*
 * Exposes per-key press history by key code, and a way to forget it.
 */
package melvotra.gui.tool;

public interface IKeyboardDevc
{
    ButtonHistory getHistory(int keyCode);

    default boolean isPressed(int keyCode)
    {
        // Relies on getHistory returning a non-null history for every key code.
        return getHistory(keyCode).isPressed;
    }

    void clearPressedKeys();
}
