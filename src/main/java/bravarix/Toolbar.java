package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * The toolbar of a window: its commands by name.
 */
public final class Toolbar {

    private final List<String> items = new ArrayList<>();

    public Toolbar(ConfigStore config, UserFiles userFiles, Display display) {
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
    }
}
