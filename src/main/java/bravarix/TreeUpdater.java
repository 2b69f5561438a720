/*
 * Lists the file paths in the tree of the commit behind the selected blame line, walking the
 * repository on a background task and giving the list to the history pane on the display thread.
 * loaded keeps the last commit started, so another line of the same commit starts no new walk;
 * update must run on the display thread, whose Display the task posts back to.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.widgets.Display;

/**
 * Fills the history pane with the files of the blamed version's commit.
 */
public final class TreeUpdater {

    private final BlameModel model;
    private final GitRepository repository;
    private final TaskRunner taskRunner;
    private final HistoryPane historyPane;
    private final ErrorHandler errorHandler;
    /**
     * Set before the task starts, so it also holds a commit whose walk is still running or has
     * failed.
     */
    private CommitRef loaded;

    public TreeUpdater(BlameModel model, GitRepository repository, TaskRunner taskRunner, HistoryPane historyPane, ErrorHandler errorHandler) {
        this.model = model;
        this.repository = repository;
        this.taskRunner = taskRunner;
        this.historyPane = historyPane;
        this.errorHandler = errorHandler;
    }

    public void update() {
        CommitId commitId = model.getBlameLine().getCommitId();
        BlamePosition position = model.getBlamePosition();
        if (commitId == null || position == null || commitId.getCommit().equals(loaded)) {
            return;
        }
        loaded = commitId.getCommit();
        // Taken here on the display thread, because the background task has no current display.
        Display display = Display.getCurrent();
        taskRunner.run(() -> {
            try (RepoSession session = repository.open(position.getRevision().getPath())) {
                RepoHandle handle = session.getContext().getRepoHandle();
                RevCommit commit = handle.newRevWalk().parseCommit(HashIds.toObjectId(commitId.getCommit()));
                TreeWalk walk = handle.newTreeWalk();
                // Recursive, so subtrees are entered and only files are returned, each by its full
                // path.
                walk.setRecursive(true);
                walk.addTree(commit.getTree());
                List<String> paths = new ArrayList<>();
                while (walk.next()) {
                    paths.add(walk.getPathString());
                }
                display.asyncExec(() -> historyPane.setPaths(paths));
            } catch (Exception e) {
                display.asyncExec(() -> errorHandler.handle(e));
            }
        });
    }
}
