package melvotra.gui.colorscheme;

/**
 * Listener interface for ColorChangedEvents.
 */
public interface ColorChangedListener {
	public void colorChanged(ColorChangedEvent e);
}
