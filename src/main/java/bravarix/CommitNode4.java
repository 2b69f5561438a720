package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Working node for NodeCache.update. index stays -1 until a generation is known, and
 * unresolvedParents empties as parents are placed.
 */
class CommitNode4 {
    final AbstractHashId commitId;
    CommitNode4[] parents;
    int commitTime;

    boolean visited;
    long index = -1;

    final List<CommitNode4> unresolvedParents = new ArrayList<>();
    final List<CommitNode4> children = new ArrayList<>();

    public CommitNode4(@NotNull AbstractHashId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    @Override
    public String toString() {
        return commitId.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CommitNode4)) {
            return false;
        }
        return Objects.equals(((CommitNode4)o).commitId, commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }
}
