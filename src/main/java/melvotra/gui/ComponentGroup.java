/*
 * Keeps an ordered list of components so they can be enabled or shown in one call, with each
 * setter applying the same value to every member in list order. Each constructor copies its input
 * into a new list, so later changes to the caller's array or collection don't affect the group.
 */
package melvotra.gui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Treats a group of components as a single entity for enabling and
 * visibility.
 */
public class ComponentGroup<T extends Component>
{
    private final List<T> d_comps;

    public ComponentGroup ()
    {
        d_comps = new ArrayList<T>();
    }

    public ComponentGroup ( T... comps )
    {
        d_comps = new ArrayList<T>( Arrays.asList( comps ) );
    }

    public ComponentGroup ( Collection<T> c )
    {
        d_comps = new ArrayList<T>( c );
    }

    /**
     * Returns the live list, not a copy, so subclasses see and change the group itself.
     */
    protected List<T> getComponents ()
    {
        return d_comps;
    }

    public void add ( T c )
    {
        d_comps.add( c );
    }

    /**
     * Duplicates are allowed, so this removes only the first match and returns false when none is
     * found.
     */
    public boolean remove ( T c )
    {
        return d_comps.remove( c );
    }

    public int getComponentCount ()
    {
        return d_comps.size();
    }

    public T getComponentAt ( int i )
    {
        return d_comps.get( i );
    }

    public void setEnabled ( boolean b )
    {
        for ( int i = 0; i < d_comps.size(); ++i )
        {
            Utils.setEnabled( d_comps.get( i ), b );
        }
    }

    public void setVisible ( boolean b )
    {
        for ( int i = 0; i < d_comps.size(); ++i )
        {
            Component c = d_comps.get( i );
            c.setVisible( b );
        }
    }
}
