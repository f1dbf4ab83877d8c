/*
 * Shows the selected color's red, green and blue as fractions from 0 to 1 in three editable fields
 * inside a Swing color chooser. buildChooser creates the labels and fields, lays them out in a
 * two-column grid, and attaches one shared key listener to all three fields. updateChooser copies
 * the model color into the fields. A valid edit builds a new pooled Color from all three fields
 * and sets it on the selection model, while a flag stops the model's change notification from
 * rewriting the fields being typed in.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import melvotra.Intl;
import melvotra.gui.GridBagUtil;
import melvotra.gui.guiDoubleField;
import melvotra.gui.guiLabel;
import melvotra.util.ColorPool;
import melvotra.util.DoubleVR;

/**
 * A color chooser that displays RGB values in doubles.
 */
public class DoubleRGBChooser extends AbstractColorChooserPanel {
    private guiDoubleField d_red, d_green, d_blue; // color value display fields
    /**
     * Set only while the key listener writes to the selection model, so the resulting
     * updateChooser call leaves the fields untouched.
     */
    private boolean d_pauseUpdate = false; // pause updates?
    
    public void updateChooser() {
        // not updating?
        if (!d_pauseUpdate) {
            // convert color to components
            float[] rgb = getColorFromModel().getRGBColorComponents(null);
            // Alpha is dropped by getRGBColorComponents; for example, the color (255, 128, 0)
            // shows as 1.0, about 0.502 and 0.0.
            d_red.setValue(rgb[0]);
            d_green.setValue(rgb[1]);
            d_blue.setValue(rgb[2]);
        }
    }
    
    protected void buildChooser() {
        setLayout(new GridBagLayout());
        // make the labels
        guiLabel lred = new guiLabel(Intl.intl("Red") + ":");
        guiLabel lgreen = new guiLabel(Intl.intl("Green") + ":");
        guiLabel lblue = new guiLabel(Intl.intl("Blue") + ":");
        // make fields
        DoubleVR rbounds = DoubleVR.between(0.0, 1.0, true, true);
        d_red = new guiDoubleField(rbounds);
        d_green = new guiDoubleField(rbounds);
        d_blue = new guiDoubleField(rbounds);
        // add label, field
        GridBagUtil.add(this, lred, 0, 0, 1, 1, 12,
                12, 5, 11);
        GridBagUtil.add(this, lgreen, 0, 1, 1, 1, 0,
                12, 5, 11);
        GridBagUtil.add(this, lblue, 0, 2, 1, 1, 0,
                12, 11, 11);
        GridBagUtil.add(this, d_red, 1, 0, 1, 1, 12,
                0, 5, 11);
        GridBagUtil.add(this, d_green, 1, 1, 1, 1, 0,
                0, 5, 11);
        GridBagUtil.add(this, d_blue, 1, 2, 1, 1, 0,
                0, 11, 11);
        // add glue
        GridBagUtil.addGlue(this);
        // initialize listener
        KeyAdapter listener = new KeyAdapter() {
            public void keyReleased(KeyEvent ev) {
                guiDoubleField df = (guiDoubleField) ev.getSource();
                // Only input that passes validation changes the color, so partial or invalid text
                // leaves the model as it was.
                if (df.validateData(false, false)) {
                    d_pauseUpdate = true;
                    // get component
                    Color color = new Color(getValue(d_red), getValue(d_green),
                            getValue(d_blue));
                    // retrieve from pool
                    color = ColorPool.get(color);
                    // The selection model notifies its listeners here, which calls updateChooser,
                    // and the flag turns that call into a no-op.
                    getColorSelectionModel().setSelectedColor(color);
                    d_pauseUpdate = false;
                }
            }
        };
        // add listeners
        d_red.addKeyListener(listener);
        d_green.addKeyListener(listener);
        d_blue.addKeyListener(listener);
    }
    
    /**
     * Retrieve float value from guiDoubleField.
     */
    private static float getValue(guiDoubleField field) {
        // Narrowed to float because the Color constructor used above takes float components in the
        // 0 to 1 range.
        return (float) field.getValue().doubleValue();
    }
    
    public String getDisplayName() {
        return "RGB";
    }
    
    public Icon getSmallDisplayIcon() {
        // No icon is supplied, so the chooser shows the display name only.
        return null;
    }
    
    public Icon getLargeDisplayIcon() {
        return null;
    }
    
}
