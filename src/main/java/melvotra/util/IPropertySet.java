package melvotra.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A set of properties, as keyed values.
 *
 */
public interface IPropertySet
{
    /**
     * Static is required because getAllDeclaredProps reads each field with a null receiver.
     */
    static final Predicate<Field> PUBLIC_STATIC = field -> Modifier.isPublic(field.getModifiers()) &&
                                           Modifier.isStatic(field.getModifiers());
    
    /**
     * Represents a key for a property. Each property has a default value. <T> identifies the
     * value type.
     * 
     * Prop does not override equality or hashing, so keys compare by object identity.
     */
    static class Prop<T>
    {
        /** The key's defining object. */
        public final Object key;
        
        /** The default value of all properties under <key>. */
        public final T defVal;
        
        public Prop(Object key, T defVal)
        {
            this.key = key;
            this.defVal = defVal;
        }
    }
    
    
    
    /**
     * Adds/sets the value for property <prop>.
     * 
     * @param prop
     * @param value value this property will take
     */
    public <T> void set(Prop<T> prop, T value);


    /**
     * Sets <prop> to <value>, or removes <prop> if <value> equals its default value.
     */
    public default <T> void setIfNotDefault(Prop<T> prop, T value)
    {
        // Objects.equals treats a null value and a null default as equal, so that case removes the
        // property.
        if (!Objects.equals(prop.defVal, value))
        {
            set(prop, value);
        }
        else
        {
            // A value equal to the default is stored as no entry, so isDefined then reports false.
            remove(prop);
        }
    }
    
    /**
     * Returns true if a value is associated with property <prop>.
     */
    public <T> boolean isDefined(Prop<T> prop);
    
    /**
     * Removes the property <prop>. The property must be undefined (see {@link #isDefined}) after
     * returns from this call.
     */
    public <T> void remove(Prop<T> prop);
    
    /**
     * Returns the value associated with property <prop> or its default value (<key>.defVal) if it's
     * not defined.
     */
    public <T> T get(Prop<T> prop);
    

    
    /**
     * Copies each given property from <properties> into this set. Properties that are undefined in
     * <properties> are removed from this set.
     */
    public default void merge(IPropertySet properties, Stream<? extends Prop<?>> e)
    {
        // This consumes the stream, so the same stream cannot be passed twice.
        e.forEach(p -> merge(properties, p));
    }
    
    /**
     * @see #merge(IPropertySet, Prop)
     */
    public default void merge(IPropertySet properties, Iterator<? extends Prop<?>> it)
    {
        for (; it.hasNext();)
        {
            merge(properties, it.next());
        }
    }
    
    /**
     * @see #merge(IPropertySet, Prop)
     */
    public default void merge(IPropertySet properties, Collection<? extends Prop<?>> c)
    {
        for (Prop<?> t : c)
        {
            merge(properties, t);
        }
    }
    
    /**
     * @see #merge(IPropertySet, Prop)
     * 
     */
    public default void merge(IPropertySet properties, Prop<?> ... elements)
    {
        for (Prop<?> t : elements)
        {
            merge(properties, t);
        }
    }

    /**
     * Copies property <p> from <properties> into this set, or removes it here if it is undefined
     * in <properties>.
     */
    public default <T> void merge(IPropertySet properties, Prop<T> p)
    {
        // Undefined in the source means removed here. A defined value equal to the default is
        // still copied with set, not dropped.
        if (!properties.isDefined(p))
        {
            remove(p);
        }
        else
        {
            set(p, properties.get(p));
        }
    }
    

    
    /**
     * Returns true if the properties of this and <other> match on every key in <propEnum>.
     */
    public default boolean compare(IPropertySet other, Collection<? extends Prop<?>> propEnum)
    {
        for (Prop<?> prop : propEnum)
        {
            {
                // get falls back to defaults, so an undefined property equals one explicitly set
                // to its default value.
                boolean eq = Objects.equals(get(prop), other.get(prop));
                if (!eq)
                {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Returns true if the properties of this and <other> match on every key in <propEnum>.
     */
    public default boolean compare(IPropertySet other, Stream<? extends Prop<?>> propEnum)
    {
        // allMatch stops at the first mismatch and returns true for an empty stream. The stream is
        // consumed.
        return propEnum.allMatch(prop -> Objects.equals(get(prop), other.get(prop)));
    }
    
    public default int hash(Collection<? extends Prop<?>> propEnum)
    {
        // An empty collection returns this seed unchanged.
        int h = -131878941;
        // Sums the hashes of the values returned by get() for each property.
        for (Prop<?> prop : propEnum)
        {
            {
                // The sum does not depend on iteration order and wraps on int overflow. Like
                // compare, it hashes defaults for undefined properties.
                h += Objects.hashCode(get(prop));
            }
        }
        return h;
    }

    public static List<Prop<?>> getAllDeclaredPublicStaticProps(Class c)
    {
        return getAllDeclaredProps(c, PUBLIC_STATIC);
    }

    /**
     * Only fields declared directly on c are scanned, not inherited ones. A static Prop field
     * holding null adds a null entry.
     */
    public static List<Prop<?>> getAllDeclaredProps(Class c, Predicate<Field> vfilter)
    {
        List<Prop<?>> out = new ArrayList();
        for (Field f : c.getDeclaredFields())
        {
            if (Prop.class.isAssignableFrom(f.getType()))
            {
                if (vfilter.test(f))
                {
                    try
                    {
                        boolean wasAccessible = f.isAccessible();
                        // This lets a custom filter accept non-public fields. The previous
                        // accessibility is restored after the read.
                        f.setAccessible(true);
                        out.add((Prop) f.get(null));
                        f.setAccessible(wasAccessible);
                    }
                    catch(Throwable t)
                    {
                        // With assertions enabled this fails. Otherwise the field is skipped after
                        // the stack trace is printed.
                        assert false;
                        t.printStackTrace();
                    }
                }
            }
        }
        return out;
    }
}
