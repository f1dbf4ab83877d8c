/*
 * Shared color properties keyed "tool", "tool.guides" and "snap.point", all defaulting to green.
 */
package melvotra.scene3d;

import java.awt.Color;

import melvotra.util.IPropertySet;

public class SceneColors {
	public static IPropertySet.Prop<Color>		TOOL_COLOR = new IPropertySet.Prop<Color>("tool", Color.GREEN);
	public static IPropertySet.Prop<Color> 		TOOL_GUIDES_COLOR = new IPropertySet.Prop<Color>("tool.guides", Color.GREEN);
	public static IPropertySet.Prop<Color>		SNAP_POINT_COLOR = new IPropertySet.Prop<Color>("snap.point", Color.GREEN);
}
