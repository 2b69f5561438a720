package com.syntevo.shared.gui;

import bravarix.SettingsException;
import bravarix.SettingsReader;
import bravarix.SettingsWriter;

/**
 * Stand-in for the GUI library's window bounds: where the window was, and whether maximized.
 */
public class WindowBounds {

    private Bounds bounds = new Bounds();
    private boolean maximized;

    public Bounds getBounds() {
        return bounds;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized;
    }

    public void write(String key, SettingsWriter writer) throws SettingsException {
        SettingsWriter group = writer.child(key);
        group.writeValue("bounds", bounds);
        group.writeValue("maximized", maximized);
    }

    public void read(String key, SettingsReader reader) throws SettingsException {
        SettingsReader group = reader.child(key);
        if (group != null) {
            bounds = (Bounds) group.readValue("bounds", bounds);
            maximized = (Boolean) group.readValue("maximized", false);
        }
    }
}
