package melvotra.gui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Contains code to capture stdout to a log file.
 */
public class OutputLog {
    public static File logFile = null;
    public static OutputStream logOut = null;
    public static final PrintStream origStdOut = System.out;
    public static final PrintStream origStdErr = System.err;
    /**
     * This is set once when the class loads, so every log file name in one run uses the same
     * timestamp.
     */
    private static long startTime = System.currentTimeMillis();

    public static String getDefaultLogDir(String appName) {
        try {
            return Application.getAppDataDir(appName) + "log"
                    + File.separator;
        } catch (Throwable e) {
            // If we don't have a valid app data dir then write to user's
            // home directory.
            return System.getProperty("user.home");
        }
    }

    /**
     * Creates a log file in the specified directory.
     * 
     * @return The created log file.
     */
    public static File createLogFile(String appDir, String prefix, String suffix) throws IOException {
        // log file is a combination of the prefix (i.e The App Name),
        // the time when the application started, and the suffix.
        String time = Long.toString(startTime);
        // For example "app_out" + "1234" + ".log" gives "app_out1234.log".
        String filename = String.format("%s%s%s", prefix, time, suffix);
        return new File(appDir, filename);
    }

    /**
     * Begins logging of stdout and stderr to a log file in the applications app
     * data folder.
     */
    public static synchronized boolean begin(String appName) {
        // Only one capture can be active at a time, so a second begin returns false.
        if (logFile != null)
            return false;

        try {
            // Create log file.
            String prefix = String.format("%s_out", appName.toLowerCase());
            logFile = createLogFile(getDefaultLogDir(appName), prefix, ".log");
            // The result of mkdirs is ignored. If the directory is still missing, the
            // FileOutputStream below throws IOException.
            logFile.getParentFile().mkdirs();

            // Create the file output stream.
            logOut = new FileOutputStream(logFile);

            // Create file echo stream that wraps the original stdout.
            FileEchoStream feout = new FileEchoStream(origStdOut, logOut);

            // Create print stream over echo stream, then set system out.
            System.setOut(new PrintStream(feout));

            // Create file echo stream that wraps the original stderr.
            FileEchoStream feerr = new FileEchoStream(origStdErr, logOut);

            // Create print stream over echo stream, then set system err.
            System.setErr(new PrintStream(feerr));

            // This goes through the new stream, so it lands in the log as well as on the console.
            System.out.printf("Logging out/err to \"%s\"%n", logFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing logFile lets begin be retried and makes this call return false.
            logFile = null;
        }

        return logFile != null;
    }

    /**
     * Ends logging of stdout and stderr to a log file.
     */
    public static synchronized boolean end() {
        if (logFile == null)
            return false;

        // Restoring the original streams before closing means no later print reaches a closed
        // stream.
        System.setOut(origStdOut);
        System.setErr(origStdErr);

        try {
            // Close borrowed FileOutputStream.
            logOut.close();
            logOut = null;

            // Finally delete the file
            logFile.delete();
            logFile = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This is false if close or delete threw before logFile was cleared.
        return logFile == null;
    }

    /**
     * An output stream that writes the output to a secondary output stream.
     */
    private static class FileEchoStream extends FilterOutputStream {
        private OutputStream d_logOut;

        public FileEchoStream(OutputStream out, OutputStream logOut) {
            super(out);
            d_logOut = logOut;
        }

        @Override
        public void flush() throws IOException {
            super.flush();
            d_logOut.flush();
        }

        @Override
        public void write(int b) throws IOException {
            // FilterOutputStream routes array writes through here, so every byte reaches both
            // streams.
            super.write(b);
            d_logOut.write(b);
        }
    }
}
