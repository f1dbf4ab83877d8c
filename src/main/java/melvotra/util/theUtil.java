package melvotra.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Static helpers shared by the whole library.
 */
public final class theUtil
{
    private theUtil() {}

    /** null-safe equals */
    public static boolean equal(Object a, Object b)
    {
        return Objects.equals(a, b);
    }

    /** null-safe hash code (0 for null) */
    public static int hashCode(Object o)
    {
        return Objects.hashCode(o);
    }

    /** Sets a (possibly final) field of <tt>target</tt> declared by <tt>declaringClass</tt>. */
    public static void assignFinalField(Object target, Class<?> declaringClass, String field, Object value)
        throws NoSuchFieldException, IllegalAccessException
    {
        Field f = declaringClass.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** @return a view of the elements of <tt>c</tt> that are instances of <tt>type</tt> */
    public static <T> Collection<T> filter(Collection<?> c, Class<T> type)
    {
        return new TypeFilteredCollection<T>(c, type);
    }

    /** @return a view of the elements of <tt>s</tt> that pass <tt>p</tt> */
    public static <T> Set<T> filter(Set<T> s, Predicate<? super T> p)
    {
        return new AFilteredCollection<T, T>(s) {
            @SuppressWarnings("unchecked")
            @Override
            protected boolean accept(Object obj) { return p.test((T)obj); }

            @Override
            public IFilteredIterator<T> iterator()
            {
                return new AFilteredIterator<T, T>(s.iterator()) {
                    @Override
                    protected boolean accept(T obj) { return p.test(obj); }
                };
            }
        };
    }

    /** @return a view of <tt>s</tt> mapped through <tt>f</tt> */
    public static <T, R> Set<R> map(Set<T> s, Function<? super T, ? extends R> f)
    {
        return new MappedCollection<T, R>(s, f::apply);
    }

    /** @return a view of the concatenated results of <tt>f</tt> for each element of <tt>c</tt> */
    public static <T, R> Collection<R> flatMap(Collection<T> c, Function<? super T, ? extends Iterable<? extends R>> f)
    {
        return new FlatMappedCollection<T, R>(c, f);
    }

    /** @return the value mapped to <tt>cls</tt> or its nearest super-class or interface, or null */
    @SuppressWarnings("rawtypes")
    public static Object findObjectForClass(Map<Class, ?> map, Class cls)
    {
        Deque<Class> todo = new ArrayDeque<>();
        todo.add(cls);
        while(!todo.isEmpty())
        {
            Class c = todo.poll();
            if(map.containsKey(c))
                return map.get(c);
            if(c.getSuperclass() != null)
                todo.add(c.getSuperclass());
            todo.addAll(Arrays.asList(c.getInterfaces()));
        }
        return null;
    }

    /** @return 0 if a and b lie within eps of each other, else the sign of a - b */
    public static int compare(double a, double b, double eps)
    {
        return Math.abs(a - b) <= eps ? 0 : Double.compare(a, b);
    }

    public static boolean eq(double a, double b, double tol)
    {
        return Math.abs(a - b) <= tol;
    }

    public static boolean ge(double a, double b, double tol)
    {
        return a >= b - tol;
    }

    public static boolean eq0(double v, double tol)
    {
        return Math.abs(v) <= tol;
    }

    public static double lerp(double a, double b, double t)
    {
        return a + (b - a) * t;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] toArray(Collection<? extends T> c, Class<?> componentType)
    {
        return c.toArray((T[])Array.newInstance(componentType, c.size()));
    }

    /** @return an array typed by the nearest common class of the elements of <tt>list</tt> */
    public static <T> T[] toArray(List<T> list)
    {
        Class<?> cls = null;
        for(T t : list)
        {
            if(t == null) continue;
            if(cls == null) cls = t.getClass();
            while(!cls.isInstance(t)) cls = cls.getSuperclass();
        }
        return toArray(list, cls == null ? Object.class : cls);
    }

    public static int[] toIntArray(Collection<Integer> c)
    {
        int[] ret = new int[c.size()];
        int i = 0;
        for(Integer v : c)
            ret[i++] = v;
        return ret;
    }

    /**
     * @return <tt>arr</tt> itself if <tt>f</tt> maps every element to itself, else a new array of
     * <tt>componentType</tt> holding the mapped elements
     */
    @SuppressWarnings("unchecked")
    public static <T, R> R[] lazyTransform(T[] arr, Class<?> componentType, Function<? super T, ? extends R> f)
    {
        R[] ret = null;
        for(int i = 0; i < arr.length; i++)
        {
            R r = f.apply(arr[i]);
            if(ret == null && r != arr[i])
            {
                ret = (R[])Array.newInstance(componentType, arr.length);
                System.arraycopy(arr, 0, ret, 0, i);
            }
            if(ret != null)
                ret[i] = r;
        }
        return ret != null ? ret : (R[])arr;
    }

    /** @return the length of the run starting at <tt>start</tt> (at most <tt>len</tt>) whose elements equal arr[start] */
    public static <T> int getUniformCount(T[] arr, int start, int len, BiPredicate<? super T, ? super T> eq)
    {
        for(int i = 1; i < len; i++)
            if(!eq.test(arr[start], arr[start + i]))
                return i;
        return len;
    }

    /** @return whether a[i] == i for every i in the range */
    public static boolean isSequential(int[] a, int start, int len)
    {
        for(int i = start; i < start + len; i++)
            if(a[i] != i)
                return false;
        return true;
    }

    public static <T> Iterator<T> iterator(T[] arr)
    {
        return Arrays.asList(arr).iterator();
    }

    /** @return an iterator returning <tt>value</tt> for ever */
    public static <T> Iterator<T> infiniteIterator(T value)
    {
        return new Iterator<T>() {
            @Override public boolean hasNext() { return true; }
            @Override public T next() { return value; }
        };
    }

    public static boolean isUniform(Object[] a)
    {
        return isUniform(a, Objects::equals);
    }

    public static <T> boolean isUniform(T[] a, BiPredicate<? super T, ? super T> eq)
    {
        return isUniform(Arrays.asList(a), eq);
    }

    public static <T> boolean isUniform(List<T> l, BiPredicate<? super T, ? super T> eq)
    {
        for(int i = 1; i < l.size(); i++)
            if(!eq.test(l.get(0), l.get(i)))
                return false;
        return true;
    }

    /** Calls <tt>proc</tt>(run, offset, key) for each maximal run of consecutive elements with equal keys. */
    public static <T, K> void groupSequentialMatches(List<T> l, Function<? super T, ? extends K> key, TriConsumer<List<T>, Integer, K> proc)
    {
        int start = 0;
        while(start < l.size())
        {
            K k = key.apply(l.get(start));
            int end = start + 1;
            while(end < l.size() && Objects.equals(k, key.apply(l.get(end))))
                end++;
            proc.accept(l.subList(start, end), start, k);
            start = end;
        }
    }

    /** @return the number of leading elements of <tt>l</tt> that pass <tt>p</tt> */
    public static <T> int getMatchCount(List<T> l, Predicate<? super T> p)
    {
        int n = 0;
        while(n < l.size() && p.test(l.get(n)))
            n++;
        return n;
    }
}
