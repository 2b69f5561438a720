package com.syntevo.shared.gui;

import bravarix.MappingBuilder;

/**
 * Stand-in for the GUI library's settings mapping: the names its persistable types are written
 * under.
 */
public final class GuiSettingsMapping {

    private GuiSettingsMapping() {
    }

    /**
     * Its types are the ones the application registers itself.
     */
    public static void register(MappingBuilder mapping) {
    }
}
