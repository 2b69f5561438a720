package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import com.syntevo.shared.gui.RgbColor;

/**
 * The theme keys of the application with their default values: colours, line widths and
 * connector styles.
 */
public final class ThemeRegistry {

    private static final ThemeRegistry INSTANCE = new ThemeRegistry();

    private final Map<String, Object> defaults = new HashMap<>();

    public static ThemeRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(String key, Object defaultValue) {
        defaults.put(key, defaultValue);
    }

    /**
     * The colour registered under key, on the display; null when the key holds no colour.
     */
    public synchronized Color getColor(String key, Display display) {
        Object value = defaults.get(key);
        return value instanceof RgbColor ? ((RgbColor) value).toColor(display) : null;
    }
}
