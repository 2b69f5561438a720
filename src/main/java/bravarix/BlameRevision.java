package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a blame starts from: the file, the version the blame begins at and, when the blame was
 * moved on from an earlier one, that earlier revision and the version it stood at.
 */
public final class BlameRevision {

    @Nullable
    private final BlameRevision parent;
    @Nullable
    private final CommitId parentCommit;
    @NotNull
    private final WorkTreeFile path;
    @NotNull
    private final CommitId start;

    @NotNull
    public static BlameRevision create(@NotNull WorkTreeFile path, @NotNull CommitId start) {
        return new BlameRevision(null, null, path, start);
    }

    @NotNull
    public static BlameRevision create(@Nullable BlameRevision parent, @Nullable CommitId parentCommit, @NotNull WorkTreeFile path, @NotNull CommitId start) {
        return new BlameRevision(parent, parentCommit, path, start);
    }

    private BlameRevision(BlameRevision parent, CommitId parentCommit, WorkTreeFile path, CommitId start) {
        this.parent = parent;
        this.parentCommit = parentCommit;
        this.path = path;
        this.start = start;
    }

    @Nullable
    public BlameRevision getParent() {
        return parent;
    }

    @NotNull
    public WorkTreeFile getPath() {
        return path;
    }

    @NotNull
    public CommitId getStart() {
        return start;
    }

    @Override
    public String toString() {
        return path + " at " + start + (parent != null ? " (from " + parentCommit + ")" : "");
    }
}
