package bravarix;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.widgets.Control;

/**
 * Puts the details of the selected commits on the clipboard: id, author, date and message.
 */
public final class CopyDetailsCommand extends CopyShaCommand {

    private final DateFormat dateFormat;

    public CopyDetailsCommand(BlameWindow owner, String text, List<CommitInfo> commits, Control control, DateFormat dateFormat) {
        super(owner, text, commits, control);
        this.dateFormat = dateFormat;
    }

    @Override
    protected String format(CommitInfo commit) {
        String date = commit.getAuthorDate() != null ? dateFormat.format(commit.getAuthorDate()) : "";
        return commit.getId().getHex() + " " + CommitInfo.authorOf(commit) + " " + date + "\n" + commit.getMessage();
    }
}
