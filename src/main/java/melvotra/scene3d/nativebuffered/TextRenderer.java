/*
 * Supplies the logical sans-serif family name as the default font.
 */
package melvotra.scene3d.nativebuffered;

import java.awt.Font;

public class TextRenderer {
	public static String getDefaultFont() {
		return Font.SANS_SERIF;
	}
}
