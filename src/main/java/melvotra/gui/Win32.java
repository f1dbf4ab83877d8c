/*
 * Opens a URL or a file with its associated Windows program by running rundll32 through
 * Runtime.exec. The file's absolute path is quoted on the command line.
 */
package melvotra.gui;

import java.io.File;
import java.io.IOException;

public class Win32
{
    public static void launchUrl(String url) throws IOException
    { Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url); }

    public static void launchViaExtension(File path) throws IOException
    {
        String absolutePathToFile = path.getAbsolutePath();
        String cmd = "rundll32 SHELL32.DLL,ShellExec_RunDLL \"" + absolutePathToFile + "\"";
        Runtime.getRuntime().exec(cmd);
    }

    public static void main(String[] args) throws IOException
    {
        launchViaExtension(new File(
            "C:\\Users\\jdoe\\Desktop\\tests\\corner-500\\corner-500_summary.txt"));
    }
}
