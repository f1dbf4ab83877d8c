package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ColorHistory {

    private static final Set<Color> COLOR_HISTORY = new LinkedHashSet<>();
    
    public static List<Color> get() {
        List<Color> l;
        synchronized(COLOR_HISTORY) {
            l = new ArrayList<>(COLOR_HISTORY);
        }
        return l;
    }

    public static void add(Color color) {
        synchronized(COLOR_HISTORY) {
            COLOR_HISTORY.remove(color);
            COLOR_HISTORY.add(color);
        }
    }
    
}
