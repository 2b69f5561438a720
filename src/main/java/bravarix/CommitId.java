/*
 * A value that pairs a commit reference with a repository path; equality and the hash use both,
 * and toString prints them as hex:path.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A file version: a commit and a path inside the repository.
 */
public final class CommitId {

    @NotNull
    private final CommitRef commit;

    @NotNull
    private final RepoPath path;

    public CommitId(@NotNull CommitRef commit, @NotNull RepoPath path) {
        this.commit = commit;
        this.path = path;
    }

    @NotNull
    public CommitRef getCommit() {
        return commit;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CommitId)) {
            return false;
        }
        CommitId other = (CommitId) o;
        return Objects.equals(commit, other.commit) && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Combines the two hashes as 31 times the commit hash plus the path hash, so the same
        // commit at two paths, or two commits at one path, usually hash apart.
        return 31 * commit.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return commit.getHex() + ":" + path;
    }
}
