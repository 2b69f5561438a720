/*
 * Finds, on a background task, the files the blamed line's commit changed against its first
 * parent, with renames detected and line hunks for each file that has a previous version, and
 * hands the list to the model on the display thread. update skips a commit it already requested,
 * runs changedFiles off the UI thread, applies the result only if no newer commit was requested
 * meanwhile, then refreshes the origin pane; failures go to the error handler on the display
 * thread.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.EmptyTreeIterator;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.swt.widgets.Display;


/**
 * Fills the model's commit files: the files the blamed version's commit changed, with their line
 * hunks.
 */
public final class FileUpdater {

    private final BlameModel model;
    private final GitRepository repository;
    private final TaskRunner taskRunner;
    private final OriginPane originPane;
    private final ErrorHandler errorHandler;
    /**
     * The commit last requested; set before the task starts so a later update makes an earlier
     * result stale.
     */
    private CommitId loaded;

    public FileUpdater(BlameModel model, GitRepository repository, TaskRunner taskRunner, OriginPane originPane, ErrorHandler errorHandler) {
        this.model = model;
        this.repository = repository;
        this.taskRunner = taskRunner;
        this.originPane = originPane;
        this.errorHandler = errorHandler;
    }

    public void update() {
        CommitId commitId = model.getBlameLine().getCommitId();
        BlamePosition position = model.getBlamePosition();
        if (commitId == null || position == null || commitId.equals(loaded)) {
            return;
        }
        loaded = commitId;
        WorkTreeFile file = position.getRevision().getPath();
        LogPosition target = new LogPosition(file, commitId.getPath(), model.getBlameLine().getState());
        // Display.getCurrent is null off the UI thread, so update must run there for the task to
        // post back.
        Display display = Display.getCurrent();
        taskRunner.run(() -> {
            try (RepoSession session = repository.open(file)) {
                List<CommitFile> files = changedFiles(session.getContext().getRepoHandle(), commitId.getCommit());
                display.asyncExec(() -> {
                    // Drops a result overtaken by a later request.
                    if (commitId.equals(loaded)) {
                        model.setCommitFiles(target, commitId.getPath(), files);
                        originPane.refresh();
                    }
                });
            } catch (Exception e) {
                display.asyncExec(() -> errorHandler.handle(e));
            }
        });
    }

    static List<CommitFile> changedFiles(RepoHandle handle, CommitRef commitRef) throws Exception {
        RevWalk walk = handle.newRevWalk();
        RevCommit commit = walk.parseCommit(HashIds.toObjectId(commitRef));
        // Only the first parent counts; a root commit is compared with an empty tree, so every
        // file shows as an addition.
        RevCommit parent = commit.getParentCount() > 0 ? walk.parseCommit(commit.getParent(0)) : null;
        TreeWalk treeWalk = handle.newTreeWalk();
        treeWalk.setRecursive(true);
        if (parent != null) {
            treeWalk.addTree(parent.getTree());
        } else {
            treeWalk.addTree(new EmptyTreeIterator());
        }
        treeWalk.addTree(commit.getTree());
        // Rename detection pairs a deleted and an added path into one entry with both names.
        RenameDetector detector = RenameFinder.createDetector(handle);
        detector.addAll(DiffEntry.scan(treeWalk));
        List<CommitFile> files = new ArrayList<>();
        for (DiffEntry entry : detector.compute()) {
            boolean removed = entry.getChangeType() == DiffEntry.ChangeType.DELETE;
            boolean added = entry.getChangeType() == DiffEntry.ChangeType.ADD;
            // A deleted file has no new path, so its old one names it.
            RepoPath path = RepoPath.of(removed ? entry.getOldPath() : entry.getNewPath());
            // The previous version lives at the old path, which differs from the new one when the
            // file was renamed.
            CommitId previous = added || parent == null ? null : new CommitId(HashIds.fromAnyObjectId(parent), RepoPath.of(entry.getOldPath()));
            LinesMatch hunks = previous != null ? new LinesMatch(previous, LineDiff.compute(lines(handle, entry.getOldId().toObjectId(), entry.getOldMode()),
                    lines(handle, entry.getNewId().toObjectId(), entry.getNewMode()))) : null;
            files.add(new CommitFile(path, new CommitId(commitRef, path), previous, removed ? FileChangeType.REMOVAL : added ? FileChangeType.ADDITION : FileChangeType.MODIFICATION, hunks));
        }
        return files;
    }

    private static LineSequence lines(RepoHandle handle, ObjectId blob, FileMode mode) throws CacheException {
        MutableLineSequence lines = new MutableLineSequence();
        // Any other mode, such as the missing side of a deletion, a symlink or a submodule,
        // contributes no lines to the diff.
        if (mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE) {
            new LineSplitter(false).split(BlobReader.read(handle, blob), 0).forEach(line -> lines.add(line.getKey()));
        }
        return lines;
    }
}
