package bravarix;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * Gives the views of a window the help registry of their display.
 */
public final class HelpRegistries {

    private final Map<Display, HelpRegistry> registries = new HashMap<>();

    public HelpRegistry getRegistry(Display display) {
        return registries.computeIfAbsent(display, key -> new HelpRegistry());
    }
}
