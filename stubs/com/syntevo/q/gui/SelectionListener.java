package com.syntevo.q.gui;

/**
 * Stand-in for the GUI library's selection listener: told the element that was selected.
 */
@FunctionalInterface
public interface SelectionListener {

    void selected(Object element);
}
