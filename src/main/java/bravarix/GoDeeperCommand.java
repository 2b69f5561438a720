package bravarix;

import org.eclipse.swt.widgets.Composite;

/**
 * The go-deeper button: runs its action, which moves the blame to the origin (or, as "Investigate
 * origins", shows the candidates).
 */
public final class GoDeeperCommand extends BlameAction {

    private final Action action;

    public GoDeeperCommand(BlameWindow owner, String text, boolean primary, Action action, Composite parent) {
        super(owner, text, primary, parent);
        this.action = action;
    }

    @Override
    protected void execute() {
        action.perform();
    }
}
