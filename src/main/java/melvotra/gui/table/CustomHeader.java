/*
 * Renders table header cells as centered labels, optionally with an icon loaded from a class-path
 * resource. On each render it takes colors, font and enabled state from the table's header and the
 * border from the look-and-feel, so the cell matches a standard header.
 */
package melvotra.gui.table;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

// Create table header with sorting icon.
class CustomHeader extends DefaultTableCellRenderer {

  public CustomHeader(){
    this(null);
  }

  public CustomHeader(String string){

    ImageIcon sortIcon           = null;

    if(string!=null){
      // The path is resolved relative to this class's package unless it starts with a slash.
      URL imageURL = getClass().getResource(string);
      sortIcon = new ImageIcon(imageURL);
    }

    this.setHorizontalAlignment(JLabel.CENTER);
    // LEADING places the text before the icon.
    this.setHorizontalTextPosition(JLabel.LEADING);
    this.setIcon(sortIcon);
  }

  @Override
  public Component getTableCellRendererComponent(
          JTable table, Object value, boolean isSelected,
          boolean hasFocus, int row, int column) {
    // Inherit the colors and font from the header component
    if (table != null) {
      JTableHeader header = table.getTableHeader();
      if (header != null) {
        this.setForeground(header.getForeground());
        this.setBackground(header.getBackground());
        this.setFont(header.getFont());
        this.setEnabled(header.isEnabled());
      }
    }

    // A null value shows as empty text.
    this.setText((value ==null) ? "" : value.toString());
    this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));

    return this;
  }
}
