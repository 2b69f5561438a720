package bravarix;

import org.jetbrains.annotations.NotNull;

/**
 * Lines start to end (inclusive) of a file version, and the line in them that is pointed at.
 * An empty range ends one before it starts.
 */
public final class BlameRange {

    @NotNull
    private final CommitId commitId;
    private final int start;
    private final int end;
    private final int focus;

    public BlameRange(@NotNull RepoPath path, @NotNull CommitRef commit, int start, int end, int focus) {
        this.commitId = new CommitId(commit, path);
        this.start = start;
        this.end = end;
        this.focus = focus;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getFocus() {
        return focus;
    }

    @Override
    public String toString() {
        return commitId + " " + start + ".." + end + " @" + focus;
    }
}
