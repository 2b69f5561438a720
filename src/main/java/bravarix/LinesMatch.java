package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The line hunks between a file version and the next version of it.
 */
public final class LinesMatch {

    @NotNull
    private final CommitId commitId;
    @NotNull
    private final List<DiffHunk> hunks;

    /**
     * @param commitId the version the hunks' origin side belongs to
     */
    public LinesMatch(@NotNull CommitId commitId, @NotNull List<DiffHunk> hunks) {
        this.commitId = commitId;
        this.hunks = hunks;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public List<DiffHunk> getHunks() {
        return hunks;
    }
}
