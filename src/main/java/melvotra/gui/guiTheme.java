/*
 * Metal theme with its own name, its own primary1 colour, and one 12-point plain Dialog font for
 * both control and menu text.
 */
package melvotra.gui;

import java.awt.Font;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class guiTheme extends DefaultMetalTheme {
	
	private final ColorUIResource primary1 = new ColorUIResource(51, 51, 102);
	/**
	 * Created by whichever font getter is called first and then shared by both.
	 */
	private FontUIResource controlFont;
	
	public String getName() {
		return "Thunderhead";
	}

	protected ColorUIResource getPrimary1() {
		return primary1;
	}
	
	@Override
	public FontUIResource getControlTextFont() {
		if(controlFont == null) {
			controlFont = new FontUIResource("Dialog", Font.PLAIN, 12);
		}
		return controlFont;
	}
	
	@Override
	public FontUIResource getMenuTextFont() {
		if(controlFont == null) {
			controlFont = new FontUIResource("Dialog", Font.PLAIN, 12);
		}
		return controlFont;
	}
}
