package melvotra.util;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Assigns unique integer keys to Keyable objects and looks the objects up by key.
 * Objects are held through weak references.
 */
public class KeyGenerator
{

    
    private static final Random s_rand = new Random();
    
    /**
     * generateKey never returns this value, so it can stand for "no key".
     */
    public static final int NO_KEY = 0;

    /**
     * This is synchronized so get and registerKey can run without the instance lock. Compound
     * steps lock d_objects explicitly.
     */
    private final Map<Integer, WeakReference<Keyable>> d_objects = Collections
            .synchronizedMap(new HashMap<Integer, WeakReference<Keyable>>());


    /** Returns how many object have keys, according to <d_objects>. */
    public int getNumKeys() { return d_objects.size(); }


    // ------------------------------------------------------------------------------------------------
    // Reserve/return key mechanism, which temporarily prevents key recycling.

    private int d_reserveKeysCount = 0;
    /**
     * Keys returned while reservations are open are held here, so generateKey does not reissue
     * them until every reservation ends.
     */
    private Set<Integer> d_reservedKeys = new HashSet<Integer>();



    /**
     * Reservations nest through a counter. Each call must be matched by one endReserveKeys.
     */
    public synchronized void beginReserveKeys()
    {
        d_reserveKeysCount++;
    }


    public synchronized void endReserveKeys()
    {
        d_reserveKeysCount--;

        if (d_reserveKeysCount == 0)
        {
            // All frames are done reserving keys. We may clear the list.
            if (!d_reservedKeys.isEmpty())
            {
                d_reservedKeys = new HashSet<Integer>();
            }
        }
    }


    private boolean isReservingKeys()
    {
        return d_reserveKeysCount > 0;
    }


    // ------------------------------------------------------------------------------------------------


    /** Returns the Keyable object generated before whose key is <key>, or null if the object
        has been collected or the key has not been set. */
    public Keyable get(Integer key)
    {
        if (key == null)
        {
            return null;
        }
        // An entry can outlive its object; ref.get() is then null.
        WeakReference<Keyable> ref = d_objects.get(key);
        return (ref != null) ? ref.get() : null;
    }


    /** Get a key for the given Keyable after getting an unused number.  */
    public synchronized Integer generateKey(Keyable obj)
    {

        // The reservation state is read under this instance's lock, which also guards
        // d_reservedKeys.
        Set<Integer> reservedKeys = isReservingKeys() ? d_reservedKeys
                : Collections.<Integer> emptySet();

        // The identity hash is tried first. A collision falls through to random numbers.
        int newKey = System.identityHashCode(obj);

        // Pick a random number instead if the candidate is NO_KEY, already in use, or reserved.
        synchronized (d_objects)
        {
            // The check and the put run under the map's own lock, which is the lock
            // synchronizedMap uses. A concurrent registerKey cannot take the chosen key in
            // between.
            while (newKey == NO_KEY ||
                    d_objects.containsKey(newKey) ||
                    reservedKeys.contains(newKey))
            {
                newKey = s_rand.nextInt();
            }
            Integer key = Integer.valueOf(newKey);
            d_objects.put(key, new WeakReference<Keyable>(obj));
            return key;
        }
    }


    /**
     * Registers a key. A unique key should be used.
     */
    public void registerKey(Keyable obj, Integer key)
    {
        WeakReference<Keyable> old = d_objects.put(key, new WeakReference<Keyable>(obj));
        // Registering over a live object's key fails the assertion. An entry whose object was
        // collected may be replaced.
        assert old == null || old.get() == null;
    }


    /**
     * Returns the specified key to the pool of keys.
     * 
     * @param key
     * @param obj
     * @return True if <key> was removed, false otherwise.
     */
    public boolean returnKey(Integer key, Keyable obj)
    {
        if (key == null)
        {
            // returnKey may as well take <null> as input, unlike e.g. generateKey().
            return false;
        }
        
        boolean removed = false;
        synchronized (d_objects)
        {

            // A collected object reads as null, so its stale entry is removed whatever obj is.
            Keyable val = get(key);
            // A key now held by a different live object is left in place.
            if (val == null || val == obj)
            {
                removed = d_objects.remove(key) != null;
            }
        }
        // The d_objects lock is released first. generateKey takes this lock and then d_objects, so
        // holding both here in the other order could deadlock.
        synchronized(this)
        {
	        if(isReservingKeys())
	        {
	        	// The key is reserved even when nothing was removed.
	        	d_reservedKeys.add(key);
	        }
        }
        return removed;
    }
}
