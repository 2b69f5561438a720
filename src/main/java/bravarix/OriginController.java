package bravarix;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The header of the origin view: the chosen candidate and how sure it is, or the hint of what to
 * do first.
 */
public final class OriginController {

    private final BlameModel model;
    private final TaskRunnerHandle runnerHandle;
    private StyledText text;

    public OriginController(BlameModel model, TaskRunnerHandle runnerHandle, DisplayOptions options, LayoutState layoutState) {
        this.model = model;
        this.runnerHandle = runnerHandle;
    }

    public Control createControl(Composite parent) {
        text = NavigationController.createHeaderText(parent);
        model.getEventBus().addListener(changes -> refresh(), new String[]{"model-data-changed", "model-view-changed"});
        refresh();
        return text;
    }

    public String getText() {
        OriginCandidate candidate = model.getOriginCandidate();
        if (candidate == null) {
            MatchTuple hint = model.getOriginsMessage(ViewMode.origins);
            return hint != null ? (String) hint.getFirst() : runnerHandle.isBusy() ? "..." : "";
        }
        // The file shown: the candidate's, or the one chosen in the candidate files pane.
        CommitFile file = model.getOriginFile() != null ? model.getOriginFile() : candidate.getFile();
        Confidence confidence = model.getOriginConfidence();
        return "Origin: " + file.getPath() + " at " + CommitIdFormatter.format(file.getCommitId().getCommit()) + (confidence != null ? " (" + confidence + " confidence)" : "");
    }

    private void refresh() {
        if (text != null && !text.isDisposed()) {
            text.setText(getText());
        }
    }
}
