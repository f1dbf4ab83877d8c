package melvotra.gui.tool;

import java.awt.Graphics;

/**
 * Interface for mouse and keyboard tools. A tool receives device events and is capable of
 * drawing tool information on its surface while active.
 *
 */
public interface Tool extends IDeviceListener
{
    /**
     * Cause the tool to draw on its surface.
     */
    void repaintSurface();

    /**
     * Paint on the given graphics device.
     *
     * @param graphics the graphics device to paint on.
     */
    void paint(Graphics graphics);

    /**
     * A brief user-readable explanation that describes how to use the tool
     */
    String getToolTipText();

    /**
     * Activates a tool.
     *
     * @pre tool is not active
     * @post tool is active
     */
    void activate();

    /**
     * Deactivates a tool.
     *
     * @pre tool is active
     * @post tool is no longer active
     */
    void deactivate();

    /**
     * Deactivates a tool and cancels the operation involving it.
     */
    void cancel();

    /**
     * Listeners registered here are the ones handed to IToolListener.toolEnded.
     */
    void addToolListener(IToolListener listener);

    void removeToolListener(IToolListener listener);
}
