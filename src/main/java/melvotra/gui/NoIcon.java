/*
 * Paints a circle crossed by a diagonal line, sized to the smaller of the icon's width and height
 * and centred in the icon's box. It uses the configured colour, or that colour passed through a
 * filter when the component being painted is disabled. The width and height given to the
 * constructor are reported to Swing unchanged as the icon size.
 */
package melvotra.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Icon that renders a circle with a line through it, similar to the icon that
 * indicates that something is not enabled.
 */
public class NoIcon implements Icon {
    private final Color d_color;
    private final int d_width;
    private final int d_height;

    public NoIcon(Color color, int width, int height) {
        d_color = color;
        d_width = width;
        d_height = height;
    }

    @Override
    public int getIconHeight() {
        return d_height;
    }

    @Override
    public int getIconWidth() {
        return d_width;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color color = choose(c, d_color);
        Graphics2D g2d = (Graphics2D) g;

        float sz = Math.min(d_width, d_height) - 1;
        g2d.setColor(color);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Worked example for a 17x17 icon: sz is 16, stroke 2, diam 14 and rad 7. diag is (7 - 1)
        // / 1.414, about 4.24, so the line runs from lower-left to upper-right and ends at the
        // inner edge of the ring's stroke.
        float stroke = sz * 0.125f;
        float diam = sz - stroke;
        float rad = diam * 0.5f;
        float diag = (rad - stroke * 0.5f) / (float) Math.sqrt(2.0);
        // The centre uses size minus one, so an odd size such as 17 centres on a whole pixel (x +
        // 8).
        float cx = x + (d_width - 1) * 0.5f;
        float cy = y + (d_height - 1) * 0.5f;
        g2d.setStroke(new BasicStroke(stroke));
        g2d.drawOval(Math.round(cx - rad), Math.round(cy - rad),
                Math.round(diam), Math.round(diam));
        g2d.drawLine(Math.round(cx - diag), Math.round(cy + diag),
                Math.round(cx + diag), Math.round(cy - diag));
    }

    /**
     * Enabled components get the stored colour as is. Disabled ones get a new Color built from the
     * stored colour's RGB after it goes through guiUtil.DISABLED_FILTER.
     */
    private static Color choose(Component c, Color color) {
        return c.isEnabled() ? color : new Color(
                guiUtil.DISABLED_FILTER.filterRGB(0, 0, color.getRGB()));
    }

}
