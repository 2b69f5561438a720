/*
 * Keeps a read-only header text in step with the blame model. createControl builds the text and
 * subscribes to the model's event bus. Each data or position event, like each setBusy call,
 * recomputes the whole text from getText. The busy flag and the task runner's state only affect
 * the ellipsis.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The header of the blame: the file, the version and its date, and whether a blame is running.
 */
public final class NavigationController {

    private final BlameModel model;
    private final TaskRunnerHandle runnerHandle;
    private final DisplayOptions options;
    private StyledText text;
    private boolean busy;

    public NavigationController(BlameModel model, TaskRunnerHandle runnerHandle, DisplayOptions options, LayoutState layoutState) {
        this.model = model;
        this.runnerHandle = runnerHandle;
        this.options = options;
    }

    public static StyledText createHeaderText(Composite parent) {
        StyledText text = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
        // With no caret and the parent's background, the read-only text looks like a label.
        text.setCaret(null);
        text.setBackground(parent.getBackground());
        return text;
    }

    public Control createControl(Composite parent) {
        text = createHeaderText(parent);
        model.getEventBus().addListener(changes -> refresh(), new String[]{"model-data-changed", "blame-position-changed"});
        refresh();
        return text;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
        refresh();
    }

    /**
     * The header text: "path at sha (date)", with " ..." while a blame runs.
     */
    public String getText() {
        BlameLineList lines = model.getBlameLines();
        if (lines == null) {
            // While there are no blame lines, either busy source shows "..." alone. Once lines
            // exist, only the local busy flag adds the trailing " ...".
            return busy || runnerHandle.isBusy() ? "..." : "";
        }
        CommitInfo commit = lines.getVersion().getCommit();
        // When the commit has no author date the date part is empty, so the header is just the
        // path and the formatted id, with no parentheses.
        String date = commit.getAuthorDate() != null ? " (" + options.getDateSettings().getDateTimeFormat().format(commit.getAuthorDate()) + ")" : "";
        return lines.getCommitId().getPath() + " at " + CommitIdFormatter.format(commit.getId()) + date + (busy ? " ..." : "");
    }

    private void refresh() {
        // setBusy or an event may arrive before createControl or after disposal. The widget is
        // skipped then, and getText still works.
        if (text != null && !text.isDisposed()) {
            text.setText(getText());
        }
    }
}
