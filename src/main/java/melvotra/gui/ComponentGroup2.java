/*
 * Group variant that hands all of its members to Utils.setEnabled in a single array call instead
 * of one call per component.
 */
package melvotra.gui;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

/**
 * ComponentGroup that enables its components through the array form of
 * Utils.setEnabled.
 *
 */
public class ComponentGroup2<T extends Component> extends ComponentGroup<T>
{
    public ComponentGroup2 ()
    {
        super();
    }

    public ComponentGroup2 ( T... comps )
    {
        super( comps );
    }

    public ComponentGroup2 ( Collection<T> c )
    {
        super( c );
    }


    public void setEnabled ( boolean b )
    {
        List<T> comps = getComponents();
        // The array's runtime type is Component[], since a T[] cannot be created directly; toArray
        // fills it in list order.
        T[] array = ( T[] )new Component[comps.size()];
        comps.toArray( array );
        Utils.setEnabled( array, b );
    }
}
