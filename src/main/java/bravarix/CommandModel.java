package bravarix;

import org.eclipse.swt.widgets.Display;

import com.syntevo.common.gui.GuiPreferences;

/**
 * Runs the commands of a window on its display thread and reports their failures.
 */
public final class CommandModel {

    private final Reporter reporter;
    private final Display display;

    public CommandModel(Reporter reporter, GuiPreferences preferences, Display display) {
        this.reporter = reporter;
        this.display = display;
    }

    public void execute(Runnable command) {
        display.syncExec(() -> {
            try {
                command.run();
            } catch (RuntimeException e) {
                reporter.report(e);
            }
        });
    }
}
