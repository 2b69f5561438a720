/*
 * Immutable value for the position of the shown log. equals and hashCode both use all three
 * fields, so positions work as map keys, while toString leaves out the state.
 */
package bravarix;

import java.util.Objects;

/**
 * The file whose log is shown: the blamed file, its path in the repository, the blame state.
 */
public final class LogPosition {

    private final WorkTreeFile path;
    private final RepoPath repoPath;
    private final BlameState state;

    public LogPosition(WorkTreeFile path, RepoPath repoPath, BlameState state) {
        this.path = path;
        this.repoPath = repoPath;
        this.state = state;
    }

    public WorkTreeFile getPath() {
        return path;
    }

    public RepoPath getRepoPath() {
        return repoPath;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LogPosition)) {
            return false;
        }
        LogPosition other = (LogPosition) o;
        // Objects.equals allows any field to be null. Two positions with the same paths but
        // different blame states are unequal.
        return Objects.equals(path, other.path) && Objects.equals(repoPath, other.repoPath) && Objects.equals(state, other.state);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, repoPath, state);
    }

    @Override
    public String toString() {
        return path + " " + repoPath;
    }
}
