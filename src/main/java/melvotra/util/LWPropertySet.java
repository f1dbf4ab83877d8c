/*
 * Property set whose newMap factory returns a single-array, linear-lookup ListMap.
 */
package melvotra.util;

import java.util.Map;

public class LWPropertySet extends PropertySet
{
    private static final long serialVersionUID = 1L;
    
    
    @Override
    protected Map<Object,Object> newMap()
    {
        return new ListMap();
    }
}
