/*
 * Records, per AWT key code, whether a key is down and the event times of its last press and
 * release, filled in from the key events it receives. Keys never seen, or not seen since
 * clearPressedKeys, report a shared default that is unpressed with both times at Long.MAX_VALUE.
 */
package melvotra.gui.tool;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

public class SwingKeyboard extends KeyAdapter implements IKeyboardDevc
{
    /**
     * Returned for every unknown key, so changing its fields would change what all unknown keys
     * report.
     */
    private static final ButtonHistory DEF_HISTORY = new ButtonHistory();
    private final Map<Integer, ButtonHistory> d_pressedKeys = new HashMap<>();

    public SwingKeyboard()
    {
    }

    @Override
    public ButtonHistory getHistory(int keyCode)
    {
        return d_pressedKeys.getOrDefault(keyCode, DEF_HISTORY);
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        ButtonHistory data = d_pressedKeys.computeIfAbsent(e.getKeyCode(), key -> new ButtonHistory());
        data.isPressed = true;
        data.lastPressed = e.getWhen();
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        ButtonHistory data = d_pressedKeys.computeIfAbsent(e.getKeyCode(), key -> new ButtonHistory());
        data.isPressed = false;
        data.lastReleased = e.getWhen();
    }

    @Override
    public void clearPressedKeys()
    {
        d_pressedKeys.clear();
    }
}
