package melvotra.gui.tool;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.stream.Stream;

/**
 * Manages which mouse button is pressed and when they were pressed.
 */
public interface IMouseDevc
{
    public static enum Button
    {
        LEFT,
        MIDDLE,
        RIGHT
    }

    /**
     * Move the mouse.
     *
     * @param location the location to move the mouse to
     */
    void moveMouse(Point location);

    public static class MouseButtonHistory extends ButtonHistory
    {
        /**
         * Starts at Long.MIN_VALUE so a button that was never dragged counts as neither dragging
         * nor dragged.
         */
        public long lastDragged = Long.MIN_VALUE; //The last time this button was dragged.

        public boolean isDragging()
        {
            // True only if a drag was recorded at or after the start of the current press.
            return isPressed && lastDragged >= lastPressed;
        }

        public boolean wasDragged()
        {
            // While the button is still held after an earlier release, lastReleased is older than
            // lastPressed, so this returns false until the button is released.
            return lastDragged >= lastPressed && lastDragged <= lastReleased;
        }
    }

    /**
     * @param button the predefined button
     * @return the most recent button history for the given button
     */
    MouseButtonHistory getHistory(Button button);

    /**
     * See: {@link java.awt.event.MouseEvent#getButton()}
     *
     * @param swingButton the Swing button number
     * @return the most recent button history for the given actual button
     */
    MouseButtonHistory getHistory(int swingButton);

    default boolean isPressed(Button button)
    {
        return getHistory(button).isPressed;
    }

    default boolean isPressed(int actualButton)
    {
        return getHistory(actualButton).isPressed;
    }

    default int getMostRecentlyPressed(Stream<Integer> buttons)
    {
        // Picks the pressed button with the latest press time. The stream is consumed, and
        // MouseEvent.NOBUTTON is returned if no button is pressed.
        return buttons.filter(button -> getHistory(button).isPressed)
                .max((b1, b2) -> Long.compare(getHistory(b1).lastPressed, getHistory(b2).lastPressed))
                .orElse(MouseEvent.NOBUTTON);
    }

    default Button getMostRecentlyPressedPredef(Stream<Button> buttons)
    {
        // Same rule for predefined buttons, but returns null when none of them is pressed.
        return buttons.filter(button -> getHistory(button).isPressed)
                .max((b1, b2) -> Long.compare(getHistory(b1).lastPressed, getHistory(b2).lastPressed))
                .orElse(null);
    }
}
