/*
 * Separator whose minimum size is always 0 by 2 pixels.
 */
package melvotra.gui;

import java.awt.Dimension;

import javax.swing.JSeparator;

public class guiSeparator extends JSeparator {

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0,2);
	}
	
}
