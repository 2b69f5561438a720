package com.syntevo.q.gui;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;

import bravarix.ColorKeys;

/**
 * Stand-in for the GUI library's colour lookup: a key's colour is its default.
 */
public final class ColorLookup {

    private ColorLookup() {
    }

    public static RGB get(ColorKeys key, Control control) {
        return key.getDefault();
    }
}
