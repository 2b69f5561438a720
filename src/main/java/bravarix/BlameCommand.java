/*
 * Binds a blame-window push button to its listener, so that a click, run through BlameAction's
 * busy wrapper, calls blameSelected.
 */
package bravarix;

import org.eclipse.swt.widgets.Composite;

/**
 * The Blame button of the log panel.
 */
public final class BlameCommand extends BlameAction {

    private final BlameCommandListener listener;

    public BlameCommand(BlameWindow owner, String text, boolean primary, BlameCommandListener listener, Composite parent) {
        super(owner, text, primary, parent);
        this.listener = listener;
    }

    @Override
    protected void execute() {
        // The listener is set after super returns, but this runs only on a later click, when it is
        // set.
        listener.blameSelected();
    }
}
