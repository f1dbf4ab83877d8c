package melvotra.gui;

/** Returned by guiUtil.stripListeners: puts the stripped listeners back. */
public interface IListenerStripper {
    public void restore();
}
