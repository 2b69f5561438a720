package com.syntevo.q.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the GUI library's layout hints: a minimum size kept on the control for the
 * layouts to respect.
 */
public final class LayoutHints {

    private static final String MINIMUM_SIZE = "q.gui.minimumSize";

    private LayoutHints() {
    }

    public static void setMinimumSize(Control control, Point size) {
        control.setData(MINIMUM_SIZE, size);
    }

    /**
     * Null when none was set.
     */
    public static Point getMinimumSize(Control control) {
        return (Point) control.getData(MINIMUM_SIZE);
    }
}
