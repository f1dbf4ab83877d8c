package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JColorChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDialog;
import melvotra.util.ColorPool;

/**
 * A dialog box for simply choosing a color.
 *
 */
public class SimpleColorChooser extends guiDialog {
    /**
     * Bit flag; combine options with | and test them with testOption().
     */
    public static final int OPT_EXCLUDE_ALPHA = 0x01;
    
    private final JColorChooser d_chooser; // internal color picker UI
    private final int d_options; // internal options
    /**
     * Shared by every dialog created with shared=true, so its panels and preview panel move to the
     * most recently built dialog.
     */
    private static JColorChooser s_chooser; // shared color chooser instance
    
    /**
     * Create a new color dialog box.
     */
    public SimpleColorChooser(Window owner, String title, int options) {
        // Uses the shared chooser by default.
        this(owner, title, true, options);
    }
    
    /**
     * Create a new color dialog box.
     *
     * @param owner  Parent window.
     * @param title Dialog title.
     * @param shared Should the same color chooser be reused when possible?
     * @param options Color chooser options.
     */
    public SimpleColorChooser(Window owner, String title, boolean shared, int options) {
        super(owner, title, OK | CANCEL);
        d_options = options;
        // retrieve color chooser
        d_chooser = getChooser(shared);
        JTabbedPane pane = new JTabbedPane();
        // A null key finds DoubleRGBChooser; the other panels are matched by the localized name
        // UIManager gives for the key.
        pane.add("RGB", findPanel(null));
        pane.add(Intl.intl("Palette"), findPanel("ColorChooser.swatchesNameText"));
        pane.add(Intl.intl("Sliders"), findPanel("ColorChooser.rgbNameText"));
        getDialogPane().setLayout(new GridBagLayout());
        int y = 0;
        // Pre-increment puts the tabs in row 1 and the preview in row 2.
        GridBagUtil.add(getDialogPane(), pane, 0, ++y, 2, 1, 0,
                0, 11, 0);
        // The preview takes the spare space (weights 1.0). A Swing component has a single parent,
        // so with a shared chooser this moves the preview panel out of any earlier dialog.
        GridBagUtil.add(getDialogPane(), d_chooser.getPreviewPanel(), 0, ++y, 1, 1,
                0, 0, 0, 0, 0, 1.0, 1.0,
                GridBagConstraints.CENTER);
    }
    
    /**
     * Find our DoubleRGBChooser (null key), or the JDK panel whose name is the UI text of the key.
     */
    private AbstractColorChooserPanel findPanel(String key) {
        // Returns null when no panel matches the key.
        for (AbstractColorChooserPanel p : d_chooser.getChooserPanels())
            if (key == null ? p instanceof DoubleRGBChooser : !(p instanceof DoubleRGBChooser)
                    && p.getDisplayName().equals(UIManager.getString(key, p.getLocale())))
                return p;
        return null;
    }
    
    /**
     * Test for an option.
     */
    private static boolean testOption(int options, int opt) {
        // True only when every bit of opt is set.
        return (options & opt) == opt;
    }
    
    /**
     * Display the dialog modally.
     */
    public int doModal() {
        return super.doModal();
    }
    
    /**
     * Get the selected color.
     */
    public Color getColor() {
        Color c = d_chooser.getColor();
        float[] comp = new float[3];
        c.getRGBColorComponents(comp);
        // are we supposed to respect alpha?
        double a = 1.0;
        // With OPT_EXCLUDE_ALPHA the result is opaque (1.0); otherwise the chooser's alpha is
        // kept, e.g. 128 gives about 0.502.
        if (!testOption(d_options, OPT_EXCLUDE_ALPHA))
            a = c.getAlpha() / 255.0;
        c = new Color(comp[0], comp[1], comp[2], (float) a);
        // return pooled object
        return ColorPool.get(c);
    }
    
    /**
     * Set the selected color.
     */
    public void setColor(Color color) {
        d_chooser.setColor(color);
        color.getComponents(new float[4]);
    }
    
    /**
     * Retrieve a shared or non-shared chooser instance.
     */
    private static JColorChooser getChooser(boolean shared) {
        // not sharing? quick exit...
        if (!shared)
            return createChooser();
        // do we have a shared chooser yet?
        if (s_chooser == null) {
            // create instance
            s_chooser = createChooser();
            // add change listener to track selections
            s_chooser.getSelectionModel().addChangeListener(ev -> {
                        // get our ancestor
                        SimpleColorChooser scc = (SimpleColorChooser)
                                SwingUtilities.getAncestorOfClass(SimpleColorChooser.class, s_chooser.getPreviewPanel());
                        // update history...
                        ColorHistory.add(scc != null ? scc.getColor() : s_chooser.getColor());
            });
        }
        // Created on the first shared request and reused after that. Its listener adds every
        // selection change to ColorHistory, going through the dialog that currently holds the
        // preview panel so that dialog's alpha option applies.
        return s_chooser;
    }
    
    /**
     * Create a new JColorChooser instance.
     */
    private static JColorChooser createChooser() {
        // construct chooser
        JColorChooser chooser = new JColorChooser();
        // add our double chooser
        chooser.addChooserPanel(new DoubleRGBChooser());
        // Each chooser gets its own DoubleRGBChooser after the standard panels.
        return chooser;
    }
    
}
