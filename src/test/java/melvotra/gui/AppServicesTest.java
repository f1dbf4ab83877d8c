/*
 * Exercises the application-backed services against a temporary home folder. The output log is
 * started while user.home points at that folder, so the log file lands under the app data
 * directory. Resource lookup and file search then run over a real folder. The splash window and
 * the link label are checked by their visible effects.
 */
package melvotra.gui;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Application-backed services: output log, resource paths, splash screen, URL label. */
public class AppServicesTest {
    @Test
    public void applicationServices() throws Exception {
        File home = Files.createTempDirectory("apphome").toFile();
        String oldHome = System.getProperty("user.home");
        // getAppDataDir resolves from user.home. The finally block restores the real value so
        // later code is not affected.
        System.setProperty("user.home", home.getPath());
        try {
            assertTrue(OutputLog.begin("Demo"));
            // This is printed after begin, so it should reach the log file that is read back
            // below.
            System.out.println("hello log");
            File log = OutputLog.logFile;
            assertTrue(log.getPath(), log.getPath().startsWith(Application.getAppDataDir("Demo") + "log"));
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("hello log"));
            assertTrue(OutputLog.end());
        } finally {
            System.setProperty("user.home", oldHome);
        }

        Application app = new Application(home.getPath());
        assertSame(app, Application.getApp());
        File res = new File(home, "res");
        res.mkdirs();
        Files.write(new File(res, "a.txt").toPath(), "x".getBytes());
        ResourcePaths paths = new ResourcePaths(app, "res");
        assertEquals(new File(res, "a.txt").getAbsolutePath(), paths.get("a.txt"));
        List<File> found = new ArrayList<>();
        paths.find((dir, name) -> name.endsWith(".txt"), found::add);
        assertEquals(1, found.size());
        found.clear();
        // The folder "missing" is never created, so find has to skip it and still report a.txt
        // from "res".
        new ResourcePaths(app, "missing", "res").find((dir, name) -> name.endsWith(".txt"), found::add);
        assertEquals("a missing folder is skipped", 1, found.size());

        SplashScreen splash = new SplashScreen(getClass().getResource("/melvotra/gui/graphics/pin.png"));
        assertTrue(splash.getWindow().isVisible());
        splash.hideSplash();
        // hideSplash drops the window, so getWindow returns null afterwards.
        assertNull(splash.getWindow());

        // The label is painted into an image on the event thread. The pixels are then scanned for
        // one that is strongly blue and low in red, as evidence of the link colour.
        Edt.run(() -> {
            guiURLLabel lbl = new guiURLLabel("https://example.com");
            lbl.setSize(lbl.getPreferredSize());
            BufferedImage img = new BufferedImage(lbl.getWidth(), lbl.getHeight(), BufferedImage.TYPE_INT_RGB);
            lbl.paint(img.getGraphics());
            boolean blue = false;
            // The loop conditions stop both loops at the first matching pixel.
            for (int x = 0; x < img.getWidth() && !blue; x++)
                for (int y = 0; y < img.getHeight() && !blue; y++)
                    blue = new Color(img.getRGB(x, y)).getBlue() > 200 && new Color(img.getRGB(x, y)).getRed() < 100;
            assertTrue("the link text is drawn in blue", blue);
        });
    }
}
