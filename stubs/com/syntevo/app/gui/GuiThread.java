package com.syntevo.app.gui;

import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the GUI library's UI-thread check, on SWT: the UI thread is a thread that has a
 * Display.
 */
public final class GuiThread {

    private GuiThread() {
    }

    public static void assertUiThread() {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Not on the UI thread: " + Thread.currentThread().getName());
        }
    }
}
