package bravarix;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Brings the windows of the display up to date through the command model: a blame window blames
 * anew, so it shows the refs and settings as they are now.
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
                if (shell.getData() instanceof BlameWindow view) {
                    view.reload();
                }
                shell.redraw();
            }
        });
    }
}
