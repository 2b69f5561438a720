/*
 * Lists the files of the model's origin candidates, labelled by path and formatted commit, with
 * the model's origin file preselected. Picking a file makes it the origin candidate file and
 * switches the origin mode to file.
 */
package bravarix;

import com.syntevo.common.gui.LayoutModel;

/**
 * The files the origin candidates lie in; selecting one shows that file as the origin.
 */
public final class OriginPane extends ListPanel<CommitFile> {

    private final BlameModel model;

    public OriginPane(BlameModel model, UiConfiguration configuration, PreferenceStore preferences, LayoutModel layout) {
        this.model = model;
    }

    public void update(BlameModel model) {
        setItems(model.getOriginCandidateFiles(), model.getOriginFile());
    }

    public void refresh() {
        // Re-reads from the model passed to the constructor, which selected also writes to.
        update(model);
    }

    @Override
    protected String label(CommitFile file) {
        return file.getPath() + " at " + CommitIdFormatter.format(file.getCommitId().getCommit());
    }

    @Override
    protected void selected(CommitFile file) {
        model.setOriginCandidateFile(file);
        model.setOriginMode(OriginMode.file);
    }
}
