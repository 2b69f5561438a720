/*
 * Saves and restores the orientation, split weight and panel state it inherits, all inside one
 * windowState group.
 */
package bravarix;

/**
 * The layout of the blame window as it is saved: orientation, split weight and panel state.
 */
public class WindowStateSettings extends LayoutState {

    public WindowStateSettings() {
        super(null);
    }

    public void write(SettingsWriter writer) throws SettingsException {
        SettingsWriter group = writer.child("windowState");
        group.writeValue("horizontal", isHorizontal());
        group.writeValue("splitWeight", getSplitWeight());
        group.writeValue("panelState", getPanelState());
    }

    public void read(SettingsReader reader) throws SettingsException {
        SettingsReader group = reader.child("windowState");
        // With no group the current values stay. Inside the group each read falls back to the
        // current value, so a missing key changes nothing.
        if (group != null) {
            // The casts need the stored values to be Boolean, Double and String.
            setHorizontal((Boolean) group.readValue("horizontal", isHorizontal()));
            setSplitWeight((Double) group.readValue("splitWeight", getSplitWeight()));
            setPanelState((String) group.readValue("panelState", getPanelState()));
        }
    }
}
