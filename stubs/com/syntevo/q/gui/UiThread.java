package com.syntevo.q.gui;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the GUI library's UI-thread helpers, on SWT's display thread.
 */
public final class UiThread {

    private UiThread() {
    }

    public static void checkAccess() {
        if (Display.getCurrent() == null) {
            throw new IllegalStateException("Not on the UI thread: " + Thread.currentThread().getName());
        }
    }

    /**
     * Runs the task later on the control's UI thread, unless the control is disposed by then.
     */
    public static void runAsync(Runnable task, Control control) {
        control.getDisplay().asyncExec(() -> {
            if (!control.isDisposed()) {
                task.run();
            }
        });
    }
}
