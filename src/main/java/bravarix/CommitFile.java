package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file a commit changed: its path, its version at the commit and the one before, how it
 * changed and the line hunks of the change.
 */
public final class CommitFile {

    @NotNull
    private final RepoPath path;
    @NotNull
    private final CommitId commitId;
    @Nullable
    private final CommitId previousCommit;
    @NotNull
    private final FileChangeType changeKind;
    @Nullable
    private final LinesMatch linesMatch;

    public CommitFile(@NotNull RepoPath path, @NotNull CommitId commitId, @Nullable CommitId previousCommit, @NotNull FileChangeType changeKind, @Nullable LinesMatch linesMatch) {
        this.path = path;
        this.commitId = commitId;
        this.previousCommit = previousCommit;
        this.changeKind = changeKind;
        this.linesMatch = linesMatch;
    }

    /**
     * The key that identifies the file across refreshes.
     */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Nullable
    public CommitId getPreviousCommit() {
        return previousCommit;
    }

    @NotNull
    public FileChangeType getChangeKind() {
        return changeKind;
    }

    @Nullable
    public LinesMatch getLinesMatch() {
        return linesMatch;
    }

    @Override
    public String toString() {
        return changeKind + " " + commitId;
    }
}
