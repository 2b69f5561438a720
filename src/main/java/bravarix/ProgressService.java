/*
 * Sets the busy cursor on every shell of a display while a task runner reports busy, and clears it
 * otherwise. dispose unregisters the listener.
 */
package bravarix;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the wait cursor on a display's shells while a task runner is busy.
 */
public final class ProgressService {

    private final TaskRunner runner;
    private final Consumer<Boolean> listener;

    ProgressService(TaskRunner runner, Display display) {
        this.runner = runner;
        this.listener = busy -> display.asyncExec(() -> {
            for (Shell shell : display.getShells()) {
                // isBusy is checked again on the UI thread, so a busy event that arrives after the
                // runner went idle sets no cursor.
                shell.setCursor(busy && runner.isBusy() ? display.getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
            }
        });
        runner.addBusyListener(listener);
    }

    public void dispose() {
        runner.removeBusyListener(listener);
    }
}
