package com.syntevo.shared.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import bravarix.SettingsException;
import bravarix.SettingsReader;
import bravarix.SettingsWriter;

/**
 * Stand-in for the GUI library's column settings: the width of each named column, as read and
 * written with the settings.
 */
public class ColumnSettings {

    private final Map<String, Integer> widths = new LinkedHashMap<>();

    public void remove(String column) {
        widths.remove(column);
    }

    public void write(String key, SettingsWriter writer) throws SettingsException {
        SettingsWriter group = writer.child(key);
        for (Map.Entry<String, Integer> entry : widths.entrySet()) {
            group.writeValue(entry.getKey(), entry.getValue());
        }
    }

    public void read(String key, SettingsReader reader) throws SettingsException {
        SettingsReader group = reader.child(key);
        if (group != null) {
            for (String column : group.keys()) {
                widths.put(column, (Integer) group.readValue(column, 0));
            }
        }
    }
}
