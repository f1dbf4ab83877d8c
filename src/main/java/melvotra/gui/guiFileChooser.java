package melvotra.gui;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class guiFileChooser extends JFileChooser {
    public guiFileChooser() {
        super();
    }

    /** A chooser showing files of one extension (given without the dot). */
    public guiFileChooser(String extension, String description) {
        super();
        setFileFilter(new FileNameExtensionFilter(description, extension));
    }

    /** @return the path of the selected file, or null */
    public String getFilename() {
        File f = getSelectedFile();
        return f == null ? null : f.getPath();
    }
}
