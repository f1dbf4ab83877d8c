/*
 * Declares what an animation session exposes: typed properties, an animator registry, a frame-rate
 * query and a wake-up call. AnimSession implements it and passes itself to each IAnimator.update.
 */
package melvotra.animate;

import java.util.Collection;

import melvotra.util.RProp;
import melvotra.util.RWProp;

/**
 * Properties of a dynamic animation session.
 */
public interface IAnimSession
{
    public enum State
    {
        PAUSED,
        PLAYING
    }

    public static final RWProp<Double>    TIME       = new RWProp<Double>(0,    0.0);
    /**
     * A two-element array holding {min, max}; AnimSession.setTimeRange builds it from its two
     * arguments.
     */
    public static final RWProp<double[]>  TIME_RANGE = new RWProp<double[]>(1, new double[]{0.0, 0.0});
    public static final RWProp<State>     STATE      = new RWProp<State>   (2, State.PAUSED);
    public static final RWProp<Double>    TIME_SCALE = new RWProp<Double>(3, 1.0);
    public static final RWProp<Boolean>   TIME_LOOP  = new RWProp<Boolean>(4, Boolean.FALSE);

    <T> void set(RWProp<T> prop, T val);

    <T> T get(RProp<T> prop);

    double getFPS();

    void addAnimator(IAnimator animator);

    void removeAnimator(IAnimator animator);

    Collection<? extends IAnimator> getAnimators();
    
    void wakeUp();
}
