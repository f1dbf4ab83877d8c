package melvotra.gui;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

/** A read-only, selectable html text shown in the label font. */
public class HTMLLabel extends JEditorPane {
    public HTMLLabel(String html) {
        super("text/html", html);
        setEditable(false);
        setOpaque(false);
        setBorder(null);
        putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        setFont(UIManager.getFont("Label.font"));
    }
}
