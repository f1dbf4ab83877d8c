/*
 * Holds the enabled and modified state for an ITeciComponent. The effective enabled state requires
 * both an explicit flag and a predicate tested against the component. Changing either one asks the
 * component to refresh through its updateEnabled.
 */
package melvotra.gui;

import java.util.function.Predicate;

import melvotra.util.Filters;

public class TeciComponentProxy {
    public final ITeciComponent d_component;
    private Predicate<ITeciComponent> d_filter;
    private boolean                   d_enabled;

    private boolean                   d_modified;
    
    public TeciComponentProxy(ITeciComponent component) {
        // A null component fails this assertion when assertions are enabled; otherwise null is
        // stored.
        assert component instanceof ITeciComponent;
        d_component = component;
        // The default filter is accept-all, so at first the flag alone decides isEnabled.
        d_filter = Filters.acceptAll();
        d_enabled = true;
        d_modified = false;
    }

    public boolean isModified() {
        return d_modified;
    }
    
    public void setModified(final boolean modified) {
        d_modified = modified;
    }
    
    public void setEnabled(boolean enabled) {
        if (enabled == d_enabled) {
            // state not changing so no need to do anything.
            return;
        }
        d_enabled = enabled;
        updateEnabled();
    }

    public boolean isEnabledSet() {
        return d_enabled;
    }

    public boolean isEnabled() {
        // Example: with the flag true and a filter that rejects the component, this returns false
        // while isEnabledSet still returns true.
        return d_enabled && d_filter.test(d_component);
    }

    public void setEnabledFilter(Predicate<ITeciComponent> filter) {
        // Predicates are compared by reference, so passing an equivalent new predicate still
        // triggers a refresh.
        if (filter == d_filter) {
            // no change in state so no need to do anything.
            return;
        }
        d_filter = filter;
        updateEnabled();
    }
    
    public Predicate<ITeciComponent> getEnabledFilter() {
        return d_filter;
    }

    public void updateEnabled() {
        d_component.updateEnabled();
    }
}
