package melvotra.gui.colorscheme;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButtonMenuItem;

import melvotra.gui.guiMenu;

/**
 * A menu representing a ColorMgr.
 */
@SuppressWarnings({"serial"})
public class ColorMgrMenu extends guiMenu {
    private ColorMgr d_mgr;
    
    public ColorMgrMenu(String title, ColorMgr mgr) {
        super(title);
        d_mgr = mgr;
        update();
    }
    
    @Override
    protected void fireMenuSelected() {
        update();
        super.fireMenuSelected();
    }
    
    private void update() {
        removeAll();
        String[] schemes = d_mgr.getAvailableSchemes();
        ColorScheme current = d_mgr.getCurrentColorScheme();
        String currScheme = current == null ? null : current.getName();
        Arrays.sort(schemes);        
        ButtonGroup cbGroup = new ButtonGroup();
        for(int i = 0; i < schemes.length; i++){
            JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem(schemes[i]);
            rbMenuItem.addActionListener(new ItemListener(schemes[i]));
            cbGroup.add(rbMenuItem);
            add(rbMenuItem);
            if (schemes[i].equals(currScheme)) {
                rbMenuItem.setSelected(true);
            }
        }

    }

    private class ItemListener implements ActionListener {
        private String d_name;
        public ItemListener(String name) {
            d_name = name;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            d_mgr.setCurrentColorScheme(d_name);
        }
        
    }
}
