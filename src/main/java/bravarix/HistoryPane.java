/*
 * List of paths from the blamed commit's tree; update re-marks the path of the currently blamed
 * line, and a selection re-blames the chosen path at that same commit and switches to the blame
 * view.
 */
package bravarix;

import java.util.List;

import com.syntevo.common.gui.LayoutModel;

/**
 * The files of the blamed commit's tree, with the blamed file selected; a click blames a file at
 * that commit.
 */
public final class HistoryPane extends ListPanel<String> {

    private final BlameModel model;
    private String blamedPath;

    public HistoryPane(BlameModel model, UiConfiguration configuration, PreferenceStore preferences, LayoutModel layout) {
        this.model = model;
    }

    public void setPaths(List<String> paths) {
        setItems(paths, blamedPath);
    }

    public void update(BlameModel model) {
        CommitId commit = model.getBlameLine().getCommitId();
        blamedPath = commit != null ? commit.getPath().toString() : null;
        // Reuses the shown items; only the marked path changes.
        setItems(getItems(), blamedPath);
    }

    @Override
    protected String label(String path) {
        return path;
    }

    @Override
    protected void selected(String path) {
        CommitId commit = model.getBlameLine().getCommitId();
        // Without a blamed commit there is no commit to open the path at, so a click does nothing.
        if (commit != null) {
            model.setBlameCommit(new CommitId(commit.getCommit(), RepoPath.of(path)), null, true);
            model.setViewMode(ViewMode.blame);
        }
    }
}
