package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands on the toolbar, by name.
 */
public final class ToolbarSettings {

    private final List<String> items = new ArrayList<>(List.of("refresh"));

    public List<String> getItems() {
        return items;
    }
}
