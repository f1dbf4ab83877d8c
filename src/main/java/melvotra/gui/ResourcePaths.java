/*
 * Resolves resource file names against the application's install directory and an ordered list of
 * subdirectories that are searched in turn. get returns the first candidate that exists. If none
 * exists, it falls back to the install directory itself, and then to a path under the first listed
 * directory even if that file does not exist. find passes matching files from every listed
 * directory to a consumer, or from the install directory when none matched.
 */
package melvotra.gui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class ResourcePaths {
    private final Application d_app;
    /**
     * The order is the search order, so earlier directories win. addDir skips duplicates, but the
     * constructor adds whatever it is given.
     */
    private final List<String> d_resourceDirs = new ArrayList<>();
    
    public ResourcePaths(Application app, String... dirs) {
        d_app = app;
        d_resourceDirs.addAll(Arrays.asList(dirs));
    }
    
    public String get(String name) {
        String installDir = d_app.getInstallDir();
        File noPathF = new File(installDir, name);
        // With no directories listed, the install-directory path is returned without checking that
        // it exists.
        if (d_resourceDirs.isEmpty()) {
            return noPathF.getAbsolutePath();
        }
        for (String dir : d_resourceDirs) {
            File dirF = new File(installDir, dir);
            File candidate = new File(dirF, name);
            if (candidate.exists()) {
                return candidate.getAbsolutePath();
            }
        }
        if (noPathF.exists()) {
            return noPathF.getAbsolutePath();
        }
       // Worked example: with dirs ["res", "img"] and name "a.png", if neither res/a.png,
       // img/a.png nor a.png exists, this returns the path to install/res/a.png.
       return new File(new File(installDir, d_resourceDirs.get(0)), name).getAbsolutePath();
    }

    public void find(FilenameFilter filter, Consumer<File> f) {
        String installDir = d_app.getInstallDir();
        // A one-element array lets the lambda below record a match, because lambdas cannot assign
        // a local variable.
        boolean[] found = {false};
        for (String dir : d_resourceDirs) {
            File dirF = new File(installDir, dir);
            // listFiles returns null for a missing or unreadable directory; Stream.ofNullable
            // turns that into an empty stream.
            Stream.ofNullable(dirF.listFiles(filter)).flatMap(Stream::of).forEach(file -> { f.accept(file); found[0] = true; });
        }
        if (!found[0]) {
        Stream.ofNullable(new File(installDir).listFiles(filter)).flatMap(Stream::of).forEach(f);
        }
    }

    public void addDir(String dir) {
        if (!d_resourceDirs.contains(dir)) {
            d_resourceDirs.add(dir);
        }
    }
    
    public void addDirs(String... dirs) {
        for (String dir : dirs) {
            addDir(dir);
        }
    }
    
    public void removeDir(String dir) {
        d_resourceDirs.remove(dir);
    }
    
    /**
     * Returns the live list, so changes made through it alter later lookups.
     */
    public List<String> getDirs() {
        return d_resourceDirs;
    }
}
