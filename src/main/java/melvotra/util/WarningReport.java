package melvotra.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A list of warnings, each described by the info of several types, reported as a table of text.
 */
public class WarningReport<T extends IWarning>
{
    private final List<T> d_warnings;
    private final int[] d_infoTypes;
    private final String[] d_infoDescriptions;

    /**
     * @param infoTypes the info types (passed to {@link IWarning#getWarningInfo}) shown as columns
     * @param infoDescriptions the column titles, one per info type
     */
    public WarningReport(List<? extends T> warnings, int[] infoTypes, String[] infoDescriptions)
    {
        d_warnings = new ArrayList<>(warnings);
        d_infoTypes = infoTypes;
        d_infoDescriptions = infoDescriptions;
    }

    public List<T> getWarnings() { return d_warnings; }
    public int[] getInfoTypes() { return d_infoTypes; }
    public String[] getInfoDescriptions() { return d_infoDescriptions; }

    /**
     * Sorts the warnings by their info of <tt>infoType</tt>.
     * @param sortOrder 0 leaves the order, 1 ascending, 2 descending
     */
    @SuppressWarnings("unchecked")
    public void sortWarnings(int infoType, int sortOrder)
    {
        if(sortOrder == 0)
            return;
        Comparator<T> c = (a, b) -> a.getWarningInfo(infoType).compareTo(b.getWarningInfo(infoType));
        d_warnings.sort(sortOrder == 2 ? c.reversed() : c);
    }

    /** @return the report: a line of column titles, then one line per warning, tab separated */
    public String prepareReport()
    {
        StringBuilder sb = new StringBuilder(String.join("\t", d_infoDescriptions));
        for(T w : d_warnings)
        {
            sb.append(System.lineSeparator());
            for(int i = 0; i < d_infoTypes.length; i++)
                sb.append(i > 0 ? "\t" : "").append(w.getWarningInfo(d_infoTypes[i]));
        }
        return sb.append(System.lineSeparator()).toString();
    }

    public void writeReport(String path) throws IOException
    {
        try(Writer w = new FileWriter(path))
        {
            w.write(prepareReport());
        }
    }
}
