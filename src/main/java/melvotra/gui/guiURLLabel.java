package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class guiURLLabel extends guiLabel {
  private final String d_url;
  private final Color COLOR_NORMAL = Color.BLUE;
  private final Color COLOR_HOVER = Color.BLUE;
  private final Color COLOR_ACTIVE = COLOR_NORMAL;
  private Color mouseOutDefault;

  public guiURLLabel(String url) {
    super(url);
    addMouseListener(new MyMouseListener());
    setForeground(COLOR_NORMAL);
    mouseOutDefault = COLOR_NORMAL;
    setOpaque(true);
    d_url = url;
  }

  private class MyMouseListener implements MouseListener {

    @Override
    public void mouseClicked(MouseEvent e) {
      guiURLLabel.this.setForeground(COLOR_ACTIVE);
      mouseOutDefault = COLOR_ACTIVE;
      try {
        Win32.launchUrl(d_url);
      } catch (IOException e1) {
        e1.printStackTrace();
      }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
      mouseOutDefault = COLOR_ACTIVE;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
      guiURLLabel.this.setForeground(COLOR_HOVER);
      Component comp = this.getOwner();
      comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    private Component getOwner() {
      return SwingUtilities.getRoot(guiURLLabel.this);
    }

    @Override
    public void mouseExited(MouseEvent e) {
      guiURLLabel.this.setForeground(mouseOutDefault);
      Component comp = this.getOwner();
      comp.setCursor(Cursor.getDefaultCursor());
    }

  }
}
