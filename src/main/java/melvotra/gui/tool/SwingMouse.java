/*
 * Tracks press, release and drag times per AWT mouse button from the mouse events it receives, and
 * moves the pointer through an AWT Robot. Histories are created on first press or release and kept
 * by MouseEvent.getButton number; unseen buttons report a shared, unpressed default. Static
 * helpers map BUTTON1 to BUTTON3 to and from LEFT, MIDDLE and RIGHT.
 */
package melvotra.gui.tool;

import java.awt.AWTException;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Manages which mouse button is pressed and when they were pressed. Also keeps a record of where the mouse
 * was last pressed, released or dragged.
 */
public class SwingMouse extends MouseAdapter implements IMouseDevc
{
    private static final MouseButtonHistory DEF_HISTORY = new MouseButtonHistory();
    private final Map<Integer, MouseButtonHistory> d_buttons = new HashMap<>();
    private final Robot d_robot;
    private Point d_location = new Point(0, 0);

    public SwingMouse()
    {
        // If Robot creation fails, d_robot stays null and moveMouse does nothing.
        Robot robot = null;
        try
        {
            robot = new Robot();
        }
        catch (AWTException e)
        {
            e.printStackTrace();
        }
        d_robot = robot;
    }

    @Override
    public MouseButtonHistory getHistory(Button button)
    {
        return getHistory(getSwingButton(button));
    }

    @Override
    public MouseButtonHistory getHistory(int actualButton)
    {
        return d_buttons.getOrDefault(actualButton, DEF_HISTORY);
    }

    /**
     * Unlike getHistory, stores a new history for an unseen button, so event handlers never write
     * to the shared default.
     */
    private MouseButtonHistory history(int actualButton)
    {
        return d_buttons.computeIfAbsent(actualButton, key -> new MouseButtonHistory());
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        d_location = e.getPoint();
        MouseButtonHistory data = history(e.getButton());
        // A second press with no release between counts as a release at this event's time, making
        // lastReleased equal the new lastPressed.
        if (data.isPressed)
        {
            data.lastReleased = e.getWhen();
        }
        data.lastPressed = e.getWhen();
        data.isPressed = true;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        d_location = e.getPoint();
        MouseButtonHistory data = history(e.getButton());
        // A release with no recorded press sets the press time to the release time, so the history
        // still shows a press.
        if (!data.isPressed)
        {
            data.lastPressed = e.getWhen();
        }
        data.lastReleased = e.getWhen();
        data.isPressed = false;
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        d_location = e.getPoint();
        // Every button currently down gets this event's time as lastDragged, which isDragging and
        // wasDragged compare with the press time.
        d_buttons.values().stream().filter(data -> data.isPressed).forEach(data -> data.lastDragged = e.getWhen());
    }

    @Override
    public void moveMouse(Point location)
    {
        if (d_robot != null)
        {
            d_robot.mouseMove(location.x, location.y);
        }
    }

    public static Button getPredef(MouseEvent event)
    {
        return getPredef(event.getButton());
    }

    public static Button getPredef(int actualButton)
    {
        // The one-element array lets the lambda store its result; it stays null unless the button
        // is BUTTON1 to BUTTON3.
        Button[] result = {null};
        ifPredef(actualButton, button -> result[0] = button);
        return result[0];
    }

    public static void ifPredef(MouseEvent event, Consumer<Button> action)
    {
        ifPredef(event.getButton(), action);
    }

    /**
     * Runs action only for BUTTON1, BUTTON2 and BUTTON3; any other number, such as NOBUTTON, does
     * nothing.
     */
    public static void ifPredef(int actualButton, Consumer<Button> action)
    {
        switch (actualButton)
        {
        case MouseEvent.BUTTON1:
            action.accept(Button.LEFT);
            break;
        case MouseEvent.BUTTON2:
            action.accept(Button.MIDDLE);
            break;
        case MouseEvent.BUTTON3:
            action.accept(Button.RIGHT);
            break;
        }
    }

    public static int getSwingButton(Button button)
    {
        switch (button)
        {
        case LEFT:
            return MouseEvent.BUTTON1;
        case MIDDLE:
            return MouseEvent.BUTTON2;
        case RIGHT:
            return MouseEvent.BUTTON3;
        default:
            // With assertions enabled an unhandled constant fails here; otherwise it maps to
            // BUTTON1.
            assert (false);
            return MouseEvent.BUTTON1;
        }
    }
}
