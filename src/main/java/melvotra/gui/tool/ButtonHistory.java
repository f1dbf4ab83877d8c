package melvotra.gui.tool;

/**
 * Keeps track the last time a button was pressed and released, and if it is
 * currently pressed.
 *
 */
public class ButtonHistory
{
    /**
     * Both times start at Long.MAX_VALUE and stay there until the first event of that kind is
     * recorded.
     */
    public long lastPressed = Long.MAX_VALUE; //The time when the button was last pressed.
    public long lastReleased = Long.MAX_VALUE; //The time when the button was last released.
    public boolean isPressed = false; //If the button is currently pressed.
}
