package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * This icon simply displays the supplied color at the dimension given.
 * Call it a color-swatch.
 *
 */
public class ColorIcon implements Icon
{
    private final Color d_color;
    private final Dimension d_dim;
    private final int d_options;

    /**
     * If set, a black border is drawn around the icon.
     */
    public static final int OPT_BORDER = 1;

    /**
     * If set, any transparency is ignored and alpha==255 is forced.
     */
    public static final int OPT_NO_TRANSPARENCY = 2;

    /**
     * @param width   Icon width.
     * @param height  Icon height.
     * @param options One+ of the OPT_XXX values.
     */
    public ColorIcon ( Color color, int width, int height, int options )
    {
        d_dim = new Dimension( width, height );
        d_color = color;
        d_options = options;
    }

    public int getIconHeight()
    {
        return d_dim.height;
    }

    public int getIconWidth()
    {
        return d_dim.width;
    }

    private boolean test ( int bitset )
    {
        // True only when every bit of bitset is set. Options are or'ed together, e.g. OPT_BORDER |
        // OPT_NO_TRANSPARENCY is 3.
        return ( d_options &bitset ) == bitset;
    }

    public void paintIcon ( Component c, Graphics g, int x, int y )
    {
        // A null color paints nothing, not even the border.
        if ( d_color == null )
        {
            return;
        }

        Color c2;
        if ( test( OPT_NO_TRANSPARENCY ) && ( d_color.getAlpha() != 255 ) )
        {
            c2 = new Color(
                d_color.getRed(), d_color.getGreen(),
                d_color.getBlue(), 255 );
        }
        else
        {
            c2 = d_color;
        }
        g.setColor( choose( c, c2 ) );
        g.fillRect( x, y, d_dim.width, d_dim.height );
        if ( test( OPT_BORDER ) )
        {
            g.setColor( choose( c, Color.BLACK ) );
            // drawRect covers width+1 pixels, so a 16x16 icon's border runs from x to x+15.
            g.drawRect( x, y, d_dim.width - 1, d_dim.height - 1 );
        }
    }

    // Disabled components get the color run through the disabled filter.
    private static Color choose ( Component c, Color color )
    {
        // c must not be null. Color(int) ignores the alpha bits, so a disabled swatch is always
        // opaque.
        return c.isEnabled()
            ? color
            : new Color( guiUtil.DISABLED_FILTER.filterRGB(
            0, 0, color.getRGB() ) );
    }
}
