package melvotra.gui;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFrame;

/**
 * The library's hook to the program that uses it. The program creates one
 * Application (which becomes Application.getApp()) and sets its main frame;
 * the library's dialogs find their parent frame, the install and app-data
 * folders and the input-blocking state through it.
 */
public class Application {
    private static Application s_app;

    private final String d_installDir;
    private JFrame d_mainFrame;

    public Application(String installDir) {
        d_installDir = installDir;
        s_app = this;
    }

    /** @return the program's Application, or null if none was created */
    public static Application getApp() {
        return s_app;
    }

    /** @return the per-user data folder of the named program, ending with a separator */
    public static String getAppDataDir(String appName) {
        String base = System.getenv("APPDATA");
        if (base == null)
            return System.getProperty("user.home") + File.separator + "." + appName + File.separator;
        return base + File.separator + appName + File.separator;
    }

    public String getInstallDir() {
        return d_installDir;
    }

    public JFrame getMainFrame() {
        return d_mainFrame;
    }

    public void setMainFrame(JFrame frame) {
        d_mainFrame = frame;
    }

    /** @return the program's frame that is active now, else the main frame */
    public JFrame getActiveFrame() {
        for (Frame f : Frame.getFrames()) {
            if (f.isActive() && f instanceof JFrame)
                return (JFrame) f;
        }
        return d_mainFrame;
    }

    /** @return whether the window holding the component has its input blocked by a wait cursor */
    public boolean isInputBlocking(Component c) {
        WaitCursorMgr mgr = guiUtil.getWaitMgr(c);
        return mgr != null && mgr.isInputBlocked();
    }
}
