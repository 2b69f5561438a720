/*
 * Identifies one file version inside one blame revision. Two positions are equal only when they
 * hold the same revision object and equal commit ids.
 */
package bravarix;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A version of the blamed file within a blame revision.
 */
public final class BlamePosition {

    @NotNull
    private final BlameRevision revision;
    @NotNull
    private final CommitId commitId;

    public BlamePosition(@NotNull BlameRevision revision, @NotNull CommitId commitId) {
        this.revision = revision;
        this.commitId = commitId;
    }

    @NotNull
    public BlameRevision getRevision() {
        return revision;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    public boolean equals(Object o) {
        // The revision is compared by identity, so two separately created revisions with the same
        // path and start give unequal positions; hashCode agrees, since BlameRevision keeps
        // Object's equals and hashCode.
        return o instanceof BlamePosition && revision == ((BlamePosition) o).revision && commitId.equals(((BlamePosition) o).commitId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(revision, commitId);
    }

    @Override
    public String toString() {
        return commitId + " in " + revision;
    }
}
