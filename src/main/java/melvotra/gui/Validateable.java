package melvotra.gui;

/** A control that can check (and optionally commit) its entered data. */
public interface Validateable {
    public boolean validateData(boolean alert, boolean commit);
}
