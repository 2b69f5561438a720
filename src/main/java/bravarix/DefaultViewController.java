package bravarix;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Repaints the windows of the display through the command model.
 */
public final class DefaultViewController implements ViewController {

    private final CommandModel commandModel;

    /**
     * @param mode the window's mode, 0 for a blame window
     */
    public DefaultViewController(MainContext context, GitContext gitContext, CommandModel commandModel, int mode) {
        this.commandModel = commandModel;
    }

    @Override
    public void refresh() {
        commandModel.execute(() -> {
            for (Shell shell : Display.getCurrent().getShells()) {
                shell.redraw();
            }
        });
    }
}
