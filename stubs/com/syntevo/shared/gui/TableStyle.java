package com.syntevo.shared.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import com.syntevo.common.gui.Scaling;

/**
 * Stand-in for the GUI library's table style: cell padding and selection colours from the
 * system.
 */
public final class TableStyle {

    private TableStyle() {
    }

    public static int getCellPadding(Control control) {
        return 2 * Scaling.getScale(control);
    }

    public static RgbColor getSelectionBackground(Display display, boolean focused) {
        return new RgbColor(display.getSystemColor(focused ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW).getRGB());
    }

    /**
     * The theme key of the selection background.
     */
    public static String getSelectionBackgroundKey(boolean focused) {
        return focused ? "table.selection.background" : "table.selection.background.unfocused";
    }
}
