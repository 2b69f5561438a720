package bravarix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Refreshes the views that registered with it, through the command model.
 */
public final class DefaultViewController implements ViewController {

    private final CommandModel commandModel;
    private final int mode;
    private final List<Runnable> views = new CopyOnWriteArrayList<>();

    /**
     * @param mode the window's mode, 0 for a blame window
     */
    public DefaultViewController(MainContext context, GitContext gitContext, CommandModel commandModel, int mode) {
        this.commandModel = commandModel;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void addView(Runnable refresh) {
        views.add(refresh);
    }

    @Override
    public void refresh() {
        commandModel.execute(() -> views.forEach(Runnable::run));
    }
}
