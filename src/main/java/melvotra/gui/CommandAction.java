package melvotra.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.SwingPropertyChangeSupport;

/**
 * This class provides the state and functionality required by the Command
 * abstraction, and defers action handling to its subclasses.  That is, for
 * a concrete implementation to complete the action specification a subclass
 * must implement actionPerformed().  Additionally subclasses should call
 * setEnabled() when the action should not be available.
 *
 */
public abstract class CommandAction extends Command implements Action
{
    // Cache to support the Action interface.
    //
    private Hashtable d_values = new Hashtable( 7 );
    protected boolean d_enabled = true;
    protected SwingPropertyChangeSupport d_changeSupport = new SwingPropertyChangeSupport( this );


    /**
     * A missing icon resource is silently ignored.
     *
     * @param name     The viewable name of the CommandAction.
     * @param iconName Name of the icon resource, relative to this class.
     */
    public CommandAction ( String name, String iconName )
    {
        // putValue fires through d_changeSupport, which the field initializers have already
        // created. d_values is a Hashtable, so a null name throws here.
        putValue( Action.NAME, name );

        ImageIcon icon = null;
        if ( ( iconName != null )
            && ( !iconName.equals( "" ) ) )
        {
            // Resolved relative to the concrete subclass's package unless iconName starts with
            // "/".
            URL url = getClass().getResource( iconName );
            if ( url != null )
            {
                icon = new ImageIcon( url );
                putValue( Action.SMALL_ICON, icon );
            }
        }
    }

    /**
     * @return The Action's NAME value.
     */
    public String name()
    {
        // Relies on NAME having been set in the constructor.
        return getValue( Action.NAME ).toString();
    }


    public Icon icon()
    {
        return ( Icon )getValue( Action.SMALL_ICON );
    }

    public void execute()
    {
        // The break flag is reset before the action runs, so actionPerformed may set it again.
        // Subclasses must accept a null event.
        super.execute();
        actionPerformed( null );
    }

    public boolean isSelected()
    {
        return false;
    }

    public void updateStatus()
    {
        // Subclasses decide when to enable or disable themselves.
    }

    public String helpText()
    {
        Object text = getValue( Action.LONG_DESCRIPTION );
        return text != null ? text.toString() : "";
    }



    // Methods of the Action interface.
    //

    public Object getValue ( String key )
    {
        return d_values.get( key );
    }

    public void putValue ( String key, Object value )
    {
        Object oldValue = d_values.get( key );
        // Neither key nor value may be null in a Hashtable. PropertyChangeSupport skips the event
        // when old and new values are equal and non-null.
        d_values.put( key, value );
        firePropertyChange( key, oldValue, value );
    }

    public void setEnabled ( boolean b )
    {
        // Fires only on a real change, so listeners never see enabled go from true to true.
        if ( d_enabled != b )
        {
            boolean oldValue = this.d_enabled;
            this.d_enabled = b;
            firePropertyChange( "enabled", oldValue, b );
        }
    }

    public boolean isEnabled()
    {
        return d_enabled;
    }

    public void addPropertyChangeListener ( PropertyChangeListener li )
    {
        d_changeSupport.addPropertyChangeListener( li );
    }

    public void removePropertyChangeListener ( PropertyChangeListener li )
    {
        d_changeSupport.removePropertyChangeListener( li );
    }

    /**
     * Notifies listeners when a value or the enabled state changes.
     *
     * @param propertyName
     * @param oldValue
     * @param newValue
     */
    protected void firePropertyChange ( String propertyName, Object oldValue, Object newValue )
    {
        d_changeSupport.firePropertyChange( propertyName, oldValue, newValue );
    }

    public abstract void actionPerformed ( ActionEvent actionEvent );
}
