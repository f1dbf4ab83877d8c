package melvotra.gui;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/** A read-only label whose text may hold several lines ("\n"). */
public class MultiLineLabel extends JTextArea {
    public MultiLineLabel(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setBorder(null);
        setFont(UIManager.getFont("Label.font"));
    }
}
