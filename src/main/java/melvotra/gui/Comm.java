package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Centralizes UI component listeners.  Register this class as the
 * appropriate listener on each UI component of interest; every event it
 * receives is passed on unchanged to its Observers.  Comm takes no action
 * on its own.
 * <ul>
 * <li>DocumentListener
 * <li>KeyListener
 * <li>ActionListener
 * <li>Observer
 * <li>PropertyChangeListener
 * <li>TableModelListener
 * </ul>
 * <p/>
 * Observers receive the event as the argument of
 * <code>update(Observable o, Object arg)</code>.
 *
 */
public class Comm extends Observable implements
    DocumentListener, KeyListener, ActionListener,
    Observer, PropertyChangeListener, TableModelListener
{
    /**
     * Call this when you need to touch a client Observer.
     *
     * @param o event or other object to pass along.
     */
    public void touch ( Object o )
    {
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards, so every call needs setChanged first.
        setChanged();
        notifyObservers( o );
    }

    public void insertUpdate ( DocumentEvent e )
    {
        touch( e );
    }

    public void removeUpdate ( DocumentEvent e )
    {
        touch( e );
    }

    public void changedUpdate ( DocumentEvent e )
    {
        touch( e );
    }

    public void keyTyped ( KeyEvent e )
    {
        // One keystroke can reach observers up to three times, once per key event, so observers
        // filter by event type.
        touch( e );
    }

    public void keyPressed ( KeyEvent e )
    {
        touch( e );
    }

    public void keyReleased ( KeyEvent e )
    {
        touch( e );
    }

    public void actionPerformed ( ActionEvent e )
    {
        touch( e );
    }

    public void propertyChange ( PropertyChangeEvent evt )
    {
        touch( evt );
    }

    public void tableChanged ( TableModelEvent e )
    {
        touch( e );
    }

    public void update ( Observable o, Object arg )
    {
        // Only arg is passed on and the source o is dropped, so observers cannot tell which
        // Observable it came from.
        touch( arg );
    }
}
