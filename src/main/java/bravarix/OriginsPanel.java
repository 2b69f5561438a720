/*
 * Lists the model's origin candidates with the current one preselected; picking one makes it the
 * model's candidate.
 */
package bravarix;

import com.syntevo.common.gui.LayoutModel;

/**
 * The origin candidates of the selected line; selecting one shows it.
 */
public final class OriginsPanel extends ListPanel<OriginCandidate> {

    /**
     * Set by update; before the first update it is null and a selection is ignored.
     */
    private BlameModel model;

    public OriginsPanel(NavigationProvider navigation, TaskRunner executor, TaskRunnerHandle runnerHandle, DisplayOptions options, PreferenceStore preferences, LayoutModel layout) {
    }

    public void update(BlameModel model) {
        this.model = model;
        setItems(model.getOriginCandidates(), model.getOriginCandidate());
    }

    @Override
    protected String label(OriginCandidate candidate) {
        RangeMatch match = candidate.getMatch();
        String where = candidate.getFile().getPath() + " at " + CommitIdFormatter.format(candidate.getFile().getCommitId().getCommit());
        return match != null ? match.getType() + " " + where + " lines " + (match.getOther().getStart() + 1) + "-" + (match.getOther().getEnd() + 1) : where;
    }

    @Override
    protected void selected(OriginCandidate candidate) {
        if (model != null) {
            model.setOriginCandidate(candidate);
        }
    }
}
