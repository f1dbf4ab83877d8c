package melvotra.gui;

/**
 * CmdMenu refreshes items of this type when it opens. Implementations update the command before
 * reading it.
 */
public interface CmdMenuItemInterface
{
    /**
     * Refreshes the item's state from its underlying command.
     *
     */
    void updateEnabled();
}
