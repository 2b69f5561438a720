package bravarix;

/**
 * Blames the file selected in the log panel at its commit, and shows the blame.
 */
public final class BlameCommandListener {

    private final BlameWindow view;

    public BlameCommandListener(BlameWindow view) {
        this.view = view;
    }

    public void blameSelected() {
        CommitFile file = view.logPanel.getSelection();
        if (file != null && file.getChangeKind() != FileChangeType.REMOVAL) {
            view.getModel().setBlameCommit(file.getCommitId(), null, true);
            view.getModel().setViewMode(ViewMode.blame);
        }
    }
}
