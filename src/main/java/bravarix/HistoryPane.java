package bravarix;

import java.util.List;

import com.syntevo.common.gui.LayoutModel;

/**
 * The files of the blamed commit's tree, with the blamed file selected.
 */
public final class HistoryPane extends ListPanel<String> {

    private String blamedPath;

    public HistoryPane(BlameModel model, UiConfiguration configuration, PreferenceStore preferences, LayoutModel layout) {
    }

    public void setPaths(List<String> paths) {
        setItems(paths, blamedPath);
    }

    public void update(BlameModel model) {
        CommitId commit = model.getBlameLine().getCommitId();
        blamedPath = commit != null ? commit.getPath().toString() : null;
        setItems(getItems(), blamedPath);
    }

    @Override
    protected String label(String path) {
        return path;
    }
}
