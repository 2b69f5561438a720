package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/**
 * Lets the user show and hide the inline help around a view with F1.
 */
public final class HelpRegistry {

    public void register(Control control) {
        control.addListener(SWT.Help, event -> toggleHelp(control));
    }

    /**
     * Shows or hides the help text of the inline help the control lies in.
     */
    public void toggleHelp(Control control) {
        for (Control c = control; c != null; c = c.getParent()) {
            if (c.getData(InlineHelp.KEY) instanceof InlineHelp) {
                InlineHelp help = (InlineHelp) c.getData(InlineHelp.KEY);
                help.setHelpVisible(!help.isHelpVisible());
                return;
            }
        }
    }
}
