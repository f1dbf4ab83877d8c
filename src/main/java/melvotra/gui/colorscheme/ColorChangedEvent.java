package melvotra.gui.colorscheme;

/**
 * An event that occurs when a color or color scheme is changed.
 */
public class ColorChangedEvent {}
