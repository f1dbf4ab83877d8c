/*
 * Radio button that records when its selection changes and routes its enabled state through a
 * TeciComponentProxy, so a predicate filter can veto enabling; updateEnabled applies the proxy's
 * result to the real Swing state.
 */
package melvotra.gui;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.util.function.Predicate;

import javax.swing.JRadioButton;

public class guiRadioButton extends JRadioButton implements ITeciComponent {
    private final TeciComponentProxy d_proxy;
    
    public guiRadioButton() {
        super();
        d_proxy = new TeciComponentProxy(this);
        // A left inset of -2 pulls the button 2 pixels left; each constructor sets the same
        // margin.
        setMargin(new Insets(0,-2,0,0)); 
    }
    
    public guiRadioButton(String text) {
        super(text);
        d_proxy = new TeciComponentProxy(this);
        setMargin(new Insets(0,-2,0,0));
    }
    
    public guiRadioButton(String text, boolean selected) {
        super(text, selected);
        d_proxy = new TeciComponentProxy(this);
        setMargin(new Insets(0,-2,0,0));
    }

    @Override
    protected void fireItemStateChanged(ItemEvent event) {
        // Every item state change, select or deselect, marks the button modified before listeners
        // are told.
        setModified(true);
        super.fireItemStateChanged(event);
    }
    
	@Override
	public boolean isModified() {
		// The JRadioButton constructor can call overridden methods before d_proxy is assigned;
		// until then this reports false and isEnabled reports true.
		return (d_proxy != null) ? d_proxy.isModified() : false;
	}

	@Override
	public void setModified(boolean modified) {
		if(d_proxy != null) d_proxy.setModified(modified);
	}

    @Override
    public void setEnabled(boolean enabled) {
        // Only records the request in the proxy; the visible state changes when updateEnabled
        // runs.
        d_proxy.setEnabled(enabled);
    }

    @Override
	public boolean isEnabled() {
		return (d_proxy != null) ? d_proxy.isEnabled() : true;
	}

	@Override
	public boolean isEnabledSet() {
        return d_proxy.isEnabledSet();
	}

	@Override
	public void setEnabledFilter(Predicate<ITeciComponent> filter) {
		d_proxy.setEnabledFilter(filter);
	}
	
	@Override
	public Predicate<ITeciComponent> getEnabledFilter() {
		return d_proxy.getEnabledFilter();
	}
	
	@Override
	public void updateEnabled() {
		// Calls super to bypass the override above.
		super.setEnabled(d_proxy.isEnabled());
	}
}
