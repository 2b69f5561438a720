package com.syntevo.common.gui;

import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the GUI library's layout model: lays out again what changed in size or
 * visibility.
 */
public class LayoutModel {

    public void relayout(Control control) {
        if (!control.isDisposed()) {
            control.getParent().layout(true, true);
        }
    }
}
