package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A button of the blame window that runs a command; it is busy while the command runs.
 */
public abstract class BlameAction {

    private final Button button;
    private boolean busy;

    /**
     * @param owner   the window the button is in
     * @param primary whether the button is the shell's default button
     */
    protected BlameAction(BlameWindow owner, String text, boolean primary, Composite parent) {
        button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, event -> {
            busy = true;
            try {
                execute();
            } finally {
                busy = false;
            }
        });
        if (primary) {
            parent.getShell().setDefaultButton(button);
        }
    }

    protected abstract void execute();

    public Control getControl() {
        return button;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setText(String text) {
        button.setText(text);
        button.getParent().layout(new Control[]{button});
    }
}
