package com.syntevo.shared.gui;

/**
 * Stand-in for the GUI library's layout settings of a window: its bounds.
 */
public interface LayoutSettings {

    WindowBounds getWindowBounds();
}
