/*
 * Command base that holds a display name and an optional icon, with defaults that report enabled,
 * selected and empty help text. The icon loads from a URL or from a class-relative resource, and a
 * missing resource leaves it null.
 */
package melvotra.gui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class AbstractCommand extends Command {
    String d_name;
    Icon   d_icon;

    public AbstractCommand(String name, URL url, int mnemonic) {

        d_name = name;
        if(url!=null)
            d_icon=new ImageIcon(url);
    }

    public AbstractCommand(String name, String iconFileName) {

        d_name = name;
        d_icon = null;

        if(iconFileName!=null && !iconFileName.equals("")) {
            // The path is resolved relative to the runtime subclass's package, because getClass()
            // returns the subclass.
            URL url = getClass().getResource(iconFileName);
            if(url != null) {
                d_icon = new ImageIcon(url);
            }
        }
    }

    public String name() {
        return d_name;
    }

    public Icon icon() {
        return d_icon;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSelected() {
        return true;
    }

    public void updateStatus() {
        ;
    }

    public String helpText() {
        return "";
    }

}
