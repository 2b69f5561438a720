package bravarix;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Ends the application: closes the shells of the display.
 */
public final class QuitHandler {

    private boolean quitRequested;

    public void quit() {
        quitRequested = true;
        for (Shell shell : Display.getCurrent().getShells()) {
            shell.close();
        }
    }

    public boolean isQuitRequested() {
        return quitRequested;
    }
}
