package melvotra.gui;

/** A control that tracks whether the user has changed its value. */
public interface Modifiable {
    public boolean isModified();
    public void setModified(boolean modified);
}
