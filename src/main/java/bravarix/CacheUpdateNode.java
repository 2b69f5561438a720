/*
 * Wraps a commit id with the mutable state a commit-graph update fills in as it works: parent
 * links, commit time, a visit mark, an index, and the child and unresolved-parent lists.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Working node for NodeCache.update. index stays -1 until a generation is known, and
 * unresolvedParents empties as parents are placed.
 */
class CacheUpdateNode {
    final AbstractHashId commitId;
    CacheUpdateNode[] parents;
    int commitTime;

    boolean visited;
    long index = -1;

    final List<CacheUpdateNode> unresolvedParents = new ArrayList<>();
    final List<CacheUpdateNode> children = new ArrayList<>();

    public CacheUpdateNode(@NotNull AbstractHashId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    @Override
    public String toString() {
        return commitId.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof CacheUpdateNode)) {
            return false;
        }
        // Only the commit id counts, matching hashCode, so a node is found in hashed collections
        // by id, whatever its other fields hold.
        return Objects.equals(((CacheUpdateNode)o).commitId, commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }
}
