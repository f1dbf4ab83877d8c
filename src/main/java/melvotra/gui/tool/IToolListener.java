/*
 * Callback run when a tool ends, told whether disposal is planned.
 */
package melvotra.gui.tool;

public interface IToolListener
{
    void toolEnded(Tool tool, boolean planToDispose);
}
