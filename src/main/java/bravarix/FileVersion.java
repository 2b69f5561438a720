/*
 * Pairs a commit's details with a file path; identity is the commit id plus path, so versions with
 * the same commit and path are equal whatever their details.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A file at a commit, with the commit's details.
 */
public final class FileVersion {

    @NotNull
    private final CommitInfo commit;
    @NotNull
    private final CommitId commitId;

    public FileVersion(@NotNull CommitInfo commit, @NotNull RepoPath path) {
        this.commit = commit;
        // The path is joined with the commit's own id, so the key always names this commit.
        this.commitId = new CommitId(commit.getId(), path);
    }

    @NotNull
    public CommitInfo getCommit() {
        return commit;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileVersion && commitId.equals(((FileVersion) o).commitId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(commitId);
    }

    @Override
    public String toString() {
        return commitId.toString();
    }
}
