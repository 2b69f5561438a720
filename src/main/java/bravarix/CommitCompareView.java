package bravarix;

import com.syntevo.common.gui.LayoutModel;

/**
 * The log panel: the files the blamed commit changed; selecting one makes it the commit file.
 */
public final class CommitCompareView extends ListPanel<CommitFile> {

    private BlameModel model;

    public CommitCompareView(NavigationProvider navigation, TaskRunner executor, TaskRunnerHandle runnerHandle, DisplayOptions options, PreferenceStore preferences, LayoutModel layout) {
    }

    public void update(BlameModel model) {
        this.model = model;
        setItems(model.getCommitFiles(), model.getCommitFile());
    }

    @Override
    protected String label(CommitFile file) {
        return file.getChangeKind() + " " + file.getPath();
    }

    @Override
    protected void selected(CommitFile file) {
        if (model != null) {
            model.setCommitFile(file);
        }
    }
}
