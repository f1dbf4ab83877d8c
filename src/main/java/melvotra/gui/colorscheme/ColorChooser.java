package melvotra.gui.colorscheme;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

import melvotra.gui.Modifiable;
import melvotra.gui.guiDialog;

/**
 * A component for choosing colors for properties.
 */
public class ColorChooser {

	private Window d_owner;
	private String d_title;
	private Color d_color;
	private SimpleColorChooser d_chooser;
	private final int d_options;

	/**
	 * Creates a new ColorChooser using the default button background as its color.
	 * @param owner		the owner window
	 * @param title		the chooser title
	 */
	public ColorChooser(Window owner, String title) {
	    this(owner, title, 0);
	}
	
	public ColorChooser(Window owner, String title, int options) {
	    this(owner, title, (new JButton()).getBackground(), options);
	}
	
	/**
	 * Creates a new ColorChooser with a defined default color.
	 * @param owner 	the owner window
	 * @param title 	the chooser title
	 * @param defColor	The initial color; gray if null.
	 */
	public ColorChooser(Window owner, String title, Color defColor) {
	    this(owner, title, defColor, 0);
	}
	
	public ColorChooser(Window owner, String title, Color defColor, int options) {
		d_owner = owner;
		d_title = title;
		if(defColor == null) {
			d_color = Color.GRAY;
		} else {
			d_color = defColor;
		}    
	    d_options = options;
	}

	public JButton createEditorButton() {
	    ColorButton button = new ColorButton();
	    button.setColor(d_color);
	    return button;
	}
	
	public Color getColor() {
		return d_color;
	}

	public void setColor(Color color) {
		d_color = color;
	}

	// internal classes

	class ColorButton extends JButton implements Modifiable {		
		private boolean d_modified = false;

		public ColorButton() {
			addActionListener(new ActionListener() {
				@Override
                public void actionPerformed(ActionEvent e) {
					if(d_chooser == null)
					    d_chooser = new SimpleColorChooser(d_owner, d_title, d_options);
					d_chooser.setColor(d_color);
					int ret = d_chooser.doModal();
					if(ret == guiDialog.OK) {
						ColorButton.this.setColor(d_chooser.getColor());
					}
				}
			});
			
			setText("MMM");
		}


		public void setColor(Color color) {
			ColorChooser.this.d_color = color;
			d_modified = true;

			repaint();
		}

		public Color getColor() {
			return ColorChooser.this.d_color;
		}

		@Override 
		public void paintComponent(Graphics g) {
			Rectangle r = getVisibleRect();

			g.setColor(getBackground());
            g.fillRect(0, 0, r.width, r.height);
            super.paintBorder(g);
            
            int h = 6, v = 5;
			r.width = r.width - (2 * h) - 1;
			r.height = r.height - (2 * v) - 1;			

		    g.setColor(ColorChooser.this.d_color);	    
            g.fillRect(h, v, r.width, r.height);	                    
            g.setColor(Color.black);
            g.drawRect(h, v, r.width, r.height);
		}


		@Override
        public boolean isModified() {
			return d_modified;
		}

		@Override
        public void setModified(boolean mod) {
			d_modified = mod;
		}		
	}
}
