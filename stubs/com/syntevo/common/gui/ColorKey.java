package com.syntevo.common.gui;

import org.eclipse.swt.SWT;

/**
 * Stand-in for the GUI library's colour keys: each names an SWT system colour.
 */
public enum ColorKey {
    TEXT(SWT.COLOR_LIST_FOREGROUND),
    TEXT_DISABLED(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);

    final int systemColor;

    ColorKey(int systemColor) {
        this.systemColor = systemColor;
    }
}
