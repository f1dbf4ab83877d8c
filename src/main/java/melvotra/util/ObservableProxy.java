package melvotra.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers of an {@link IObservable} and tells them when it changes.
 */
public class ObservableProxy
{
    private final IObservable d_owner;
    private final List<IObserver> d_observers = new ArrayList<>();

    public ObservableProxy(IObservable owner)
    {
        d_owner = owner;
    }

    public void addObserver(IObserver observer, boolean includeState)
    {
        if(!d_observers.contains(observer))
            d_observers.add(observer);
    }

    public void deleteObserver(IObserver observer)
    {
        d_observers.remove(observer);
    }

    /** If <tt>changed</tt>, tells each observer that the owner changed. */
    public void setChanged(boolean changed)
    {
        if(changed)
            for(IObserver o : new ArrayList<>(d_observers))
                o.update(d_owner, null);
    }
}
