package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user interface configuration of the application: the commands on the toolbar.
 */
public class UiConfiguration implements Persistable {

    private List<String> items = new ArrayList<>(List.of("open", "refresh"));

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public void write(SettingsWriter writer) throws SettingsException {
        writer.writeValue("toolbar", String.join(",", items));
    }

    @Override
    public void read(SettingsReader reader) throws SettingsException {
        String toolbar = (String) reader.readValue("toolbar", null);
        if (toolbar != null) {
            items = new ArrayList<>(toolbar.isEmpty() ? List.of() : Arrays.asList(toolbar.split(",")));
        }
    }
}
