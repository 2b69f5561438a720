package bravarix;

import java.util.List;

/**
 * The commands on the toolbar, by name.
 */
public final class ToolbarSettings {

    public List<String> getItems() {
        return List.of("refresh");
    }
}
