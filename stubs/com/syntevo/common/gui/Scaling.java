package com.syntevo.common.gui;

import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the GUI library's scaling: the whole-number factor of the display's resolution
 * over 96 dpi, at least 1.
 */
public final class Scaling {

    private Scaling() {
    }

    public static int getScale(Control control) {
        return Math.max(1, control.getDisplay().getDPI().x / 96);
    }
}
