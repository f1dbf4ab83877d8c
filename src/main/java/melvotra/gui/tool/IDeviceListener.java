/*
 * Merges the AWT key, mouse, motion and wheel listener interfaces so one object receives all four.
 */
package melvotra.gui.tool;

import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

public interface IDeviceListener extends MouseMotionListener, MouseListener, KeyListener, MouseWheelListener
{
}
