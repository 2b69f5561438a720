package com.syntevo.shared.gui;

/**
 * Stand-in for the GUI library's layout settings over given bounds.
 */
public class DefaultLayoutSettings implements LayoutSettings {

    private final WindowBounds bounds;

    public DefaultLayoutSettings(WindowBounds bounds, ColumnSettings columns) {
        this.bounds = bounds;
    }

    @Override
    public WindowBounds getWindowBounds() {
        return bounds;
    }
}
