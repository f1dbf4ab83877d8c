package melvotra.gui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * An auto-orienting ToolBar implementation.
 * 
 * When items are added to the toolbar, they are reoriented to match the
 * orientation of the toolbar. Also extends JToolBar with additional useful toolbar methods.
 */
@SuppressWarnings({"unchecked", "serial"})
public class guiToolBar extends JToolBar {
  private static final Map<Class, guiOrient> s_swingOrientations = new HashMap();
  static {
    s_swingOrientations.put(JProgressBar.class, new guiOrient(SwingConstants.HORIZONTAL, SwingConstants.VERTICAL));
    s_swingOrientations.put(JSeparator.class, new guiOrient(SwingConstants.VERTICAL, SwingConstants.HORIZONTAL));
    s_swingOrientations.put(JSlider.class, new guiOrient(SwingConstants.HORIZONTAL, SwingConstants.VERTICAL));
  }

  private static class guiOrient {
    private final int HORIZONTAL;
    private final int VERTICAL;

    public guiOrient(int horizontal, int vertical) {
      this.HORIZONTAL = horizontal;
      this.VERTICAL = vertical;
    }
  }

  public guiToolBar() { }

  public guiToolBar(int orientation) {
    super(orientation);
  }

  public guiToolBar(String name) {
    super(name);
  }

  public guiToolBar(String name, int orientation) {
    super(name, orientation);
  }

  public void addSpace(int space) {
    switch(getOrientation()) {
      case SwingConstants.HORIZONTAL:
        add(Box.createHorizontalStrut(space));
        break;
      case SwingConstants.VERTICAL:
        add(Box.createVerticalStrut(space));
        break;
      default:
        break;
    }
  }

  @Override
  public Component add(Component comp) {
    orientComponent(comp);
    return super.add(comp);
  }

  @Override
  public Component add(Component comp, int index) {
    orientComponent(comp);
    return super.add(comp, index);
  }

  @Override
  public void add(Component comp, Object constraints, int index) {
    orientComponent(comp);
    super.add(comp, constraints, index);
  }

  @Override
  public void add(Component comp, Object constraints) {
    orientComponent(comp);
    super.add(comp, constraints);
  }

  /**
   * Sets the orientation of current toolbar and all of its items.
   */
  @Override
  public void setOrientation(int orientation) {
    Component[] children = getComponents();
    for(Component child : children) {
      orientComponent(child, orientation);
    }
    super.setOrientation(orientation);
  }

  private void orientComponent(Component comp) {
    orientComponent(comp, getOrientation());
  }

  private void orientComponent(Component comp, int orientation) {
    if(comp instanceof JToolBar) {
      ((JToolBar) comp).setOrientation(orientation);
    } else if(comp instanceof JProgressBar) {
      ((JProgressBar) comp).setOrientation(getOrient(JProgressBar.class, orientation));
    } else if(comp instanceof JSeparator) {
      ((JSeparator) comp).setOrientation(getOrient(JSeparator.class, orientation));
    } else if(comp instanceof JSlider) {
      ((JSlider) comp).setOrientation(getOrient(JSlider.class, orientation));
    }
  }

  private int getOrient(Class clazz, int orientation) {
    guiOrient guiOrient = s_swingOrientations.get(clazz);
    return orientation == SwingConstants.HORIZONTAL ? guiOrient.HORIZONTAL : guiOrient.VERTICAL;
  }
}
