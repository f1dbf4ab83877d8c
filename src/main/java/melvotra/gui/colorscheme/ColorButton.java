package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;

import melvotra.Intl;
import melvotra.gui.Application;
import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;
import melvotra.util.ColorPool;

/**
 * Used to select a color for a ColorScheme.
 */
@SuppressWarnings({"unchecked", "serial"})
public class ColorButton extends JButton implements Modifiable {
	private Color d_color;
	private boolean d_modified = false;
	private final List d_observers;
    private final int d_options;

	public ColorButton() {
		this(0);		
	}

	public ColorButton(int options) {
		super("MMM");
		d_options = options;		
		d_color = getBackground();
		d_observers = new LinkedList();
		setPreferredSize(getPreferredSize());
		setText("");
		setBorder(BorderFactory.createEmptyBorder(5, 6, 5, 6));
		
		addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent e) {
		        editColor();
			}
		});
	}

	public void editColor() {
	    SimpleColorChooser chooser = new SimpleColorChooser(Application.getApp().getActiveFrame(), Intl.intl("Color"), d_options);
        chooser.setColor(d_color == null ? Color.WHITE : d_color);
        int result = chooser.doModal();
        if (result == guiDialog.OK) {
            setColor(chooser.getColor());            
            yell();
            editingFinished(true);
        } else {
            editingFinished(false);
        }
	}
	
	/**
	 * 
	 * This method is called after the color has been edited. Sub-classes may override this
	 * to do something else.
	 * 
	 */
	protected void editingFinished(boolean update) {
	}
	
	public void setColor(Color color) {
		d_color = color;
		d_modified = true;
		repaint();
	}

	public Color getColor() {
		return d_color;
	}
	
	@Override 
	public void paintComponent(Graphics g) {
	    super.paintComponent(g);
	    
        Rectangle r = getBounds();
        if (!isContentAreaFilled()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, r.width, r.height);
        }
        if (d_color == null)
            return;
		Insets insets = getInsets();	
		int x = insets.left;
		int y = insets.top;		
		r.width -= insets.right + insets.left + 1;
		r.height -= insets.top + insets.bottom + 1;		
	
		Color c = d_color.getAlpha() == 0xff
		    ? d_color
	        : ColorPool.get(new Color(d_color.getRed(), d_color.getGreen(), d_color.getBlue(), 0xff));

	    g.setColor(c);	    
        g.fillRect(x, y, r.width, r.height); 
        g.setColor(Color.black);
        g.drawRect(x, y, r.width, r.height);
	}

	@Override
    public boolean isModified() {
		return d_modified;
	}

	@Override
    public void setModified(boolean mod) {
		d_modified = mod;
	}
	
	public void yell() {
		for(Observer observer : (List<Observer>) d_observers) {
			observer.update(null, null);
		}
	}
	
	public void addObserver(Observer observer) {
		d_observers.add(observer);
	}
	
	public void deleteObserver(Observer observer) {
		d_observers.remove(observer);
	}
}
