package bravarix;

import java.util.Objects;

/**
 * A file version and a line in it, as shown with a blame state; any part may be null.
 */
public final class BlameSelection {

    private final WorkTreeFile path;
    private final CommitId commitId;
    private final Integer line;
    private final BlameState state;

    public BlameSelection(WorkTreeFile path, CommitId commitId, Integer line, BlameState state) {
        this.path = path;
        this.commitId = commitId;
        this.line = line;
        this.state = state;
    }

    /**
     * Same file, version and state; the lines may differ.
     */
    public static boolean sameLocation(BlameSelection a, BlameSelection b) {
        return Objects.equals(a.path, b.path) && Objects.equals(a.commitId, b.commitId) && Objects.equals(a.state, b.state);
    }

    public WorkTreeFile getPath() {
        return path;
    }

    public CommitId getCommitId() {
        return commitId;
    }

    public Integer getLine() {
        return line;
    }

    public BlameState getState() {
        return state;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlameSelection && sameLocation(this, (BlameSelection) o) && Objects.equals(line, ((BlameSelection) o).line);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, commitId, line, state);
    }

    @Override
    public String toString() {
        return path + " " + commitId + " line " + line;
    }
}
