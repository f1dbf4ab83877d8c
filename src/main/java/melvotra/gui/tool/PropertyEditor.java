package melvotra.gui.tool;

/**
 * A property editor for a surface or tool.
 */
public interface PropertyEditor
{
    /**
     * Show a property editor for the surface or tool.
     */
    void editProperties();
}
