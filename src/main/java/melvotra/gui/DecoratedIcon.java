package melvotra.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon with a small decoration painted in one of its corners: 0 top left,
 * 1 top right, 2 bottom left, 3 bottom right.
 */
public class DecoratedIcon extends ImageIcon {
    private final Icon d_base;

    public DecoratedIcon(Icon base, Icon decoration, int corner) {
        d_base = base;
        int w = Math.max(1, base.getIconWidth());
        int h = Math.max(1, base.getIconHeight());
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        base.paintIcon(null, g, 0, 0);
        if (decoration != null) {
            int x = (corner & 1) != 0 ? w - decoration.getIconWidth() : 0;
            int y = (corner & 2) != 0 ? h - decoration.getIconHeight() : 0;
            decoration.paintIcon(null, g, x, y);
        }
        g.dispose();
        setImage(img);
    }

    public Icon getBase() {
        return d_base;
    }
}
