package com.syntevo.shared.gui;

/**
 * Stand-in for the GUI library's layout settings over given bounds and columns.
 */
public class DefaultLayoutSettings implements LayoutSettings {

    private final WindowBounds bounds;
    private final ColumnSettings columns;

    public DefaultLayoutSettings(WindowBounds bounds, ColumnSettings columns) {
        this.bounds = bounds;
        this.columns = columns;
    }

    @Override
    public WindowBounds getWindowBounds() {
        return bounds;
    }

    @Override
    public ColumnSettings getColumns() {
        return columns;
    }
}
