package melvotra.gui;

import java.util.function.Predicate;

/** A control whose enabled state is its own flag AND-ed with a filter; see TeciComponentProxy. */
public interface ITeciComponent extends Modifiable {
    public boolean isEnabledSet();
    public void setEnabledFilter(Predicate<ITeciComponent> filter);
    public Predicate<ITeciComponent> getEnabledFilter();
    public void updateEnabled();
}
