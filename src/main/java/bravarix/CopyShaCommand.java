/*
 * Builds clipboard text from the commits given at construction; subclasses such as
 * CopyDetailsCommand override only format.
 */
package bravarix;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * Puts the ids of the selected commits on the clipboard, one a line.
 */
public class CopyShaCommand extends Action {

    protected final List<CommitInfo> commits;
    private final Control control;

    public CopyShaCommand(BlameWindow owner, String text, List<CommitInfo> commits, Control control) {
        this.commits = commits;
        this.control = control;
        setText(text);
        // An empty commit list leaves the action disabled.
        setEnabled(!commits.isEmpty());
    }

    protected String format(CommitInfo commit) {
        return commit.getId().getHex();
    }

    @Override
    protected void run() {
        // A new clipboard is made for each run and disposed in finally, even when setContents
        // throws, because SWT clipboards hold system resources.
        Clipboard clipboard = new Clipboard(control.getDisplay());
        try {
            // Entries are joined by newlines with none after the last; two commits give
            // "first\nsecond".
            String text = commits.stream().map(this::format).collect(Collectors.joining("\n"));
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }
}
