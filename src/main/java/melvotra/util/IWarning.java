package melvotra.util;

/**
 * Interface letting you report a warning.
 */
public interface IWarning
{
    /**
     * Returns information describing the problem.
     */
    public Comparable getWarningInfo(int infoType);
};
