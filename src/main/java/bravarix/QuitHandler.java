package bravarix;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Ends the application: closes the shells of the display.
 */
public final class QuitHandler {

    public void quit() {
        for (Shell shell : Display.getCurrent().getShells()) {
            shell.close();
        }
    }
}
