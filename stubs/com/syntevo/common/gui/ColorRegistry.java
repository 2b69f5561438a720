package com.syntevo.common.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the GUI library's colour registry: the colour of a key is its SWT system colour
 * on the current display.
 */
public final class ColorRegistry {

    private static final ColorRegistry INSTANCE = new ColorRegistry();

    public static ColorRegistry getInstance() {
        return INSTANCE;
    }

    public Color getColor(ColorKey key) {
        return Display.getCurrent().getSystemColor(key.systemColor);
    }
}
