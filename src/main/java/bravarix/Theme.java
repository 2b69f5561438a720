package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import com.syntevo.shared.gui.RgbColor;

/**
 * Colours that replace the defaults of the keys it defines.
 */
public final class Theme {

    private final Display display;
    private final Map<String, RgbColor> colors = new HashMap<>();

    public Theme(Display display) {
        this.display = display;
    }

    public void put(String key, RgbColor color) {
        colors.put(key, color);
    }

    /**
     * The theme's colour of key; null when the theme does not define it.
     */
    public Color get(String key) {
        RgbColor color = colors.get(key);
        return color != null ? color.toColor(display) : null;
    }
}
