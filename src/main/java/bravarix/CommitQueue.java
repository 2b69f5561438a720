package bravarix;

import java.util.TreeSet;

/**
 * The commits a history walk has still to visit, highest generation first, so that every child
 * comes before its parents; a commit added twice is kept once.
 */
final class CommitQueue {

    private final NodeLookup lookup;
    private final TreeSet<ObjectNode> queue = new TreeSet<>((a, b) -> Long.compare(b.index, a.index));

    CommitQueue(NodeLookup lookup) {
        this.lookup = lookup;
    }

    void add(ObjectNode commit) {
        commit.index = lookup.requireNode(commit).getGeneration();
        queue.add(commit);
    }

    /**
     * Null when no commit is left.
     */
    ObjectNode next() {
        return queue.pollFirst();
    }
}
