/*
 * Turns a child-before-parent stream of commits into log entries in which each start commit lists
 * its nearest start-commit ancestors as parents. Each addCommit call links the commit to its
 * parents. A start commit is queued by sequence number and detached from its children, which
 * record it as a reported parent. A non-start commit is spliced out, so its children connect
 * directly to its parents. After each call the queue is drained from the front while its head has
 * no graph parents left, so entries leave in arrival order.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

// Uses a modified version of Kahn's algorithm for incrementally outputting a global
// topological order.

@SuppressWarnings("Convert2Diamond")
final class HistoryEmitter implements NodeFactory, ParentVisitor {

    @NotNull
    private final LogReporter reporter;

    /**
     * Start nodes waiting to be reported, kept sorted by ascending sequence.
     */
    @NotNull
    private final List<HistoryNode> pending;

    /**
     * Next sequence number, handed out in arrival order and used to sort the pending queue.
     */
    private int sequence;

    public HistoryEmitter(LogReporter reporter) {
        this.reporter = reporter;
        this.pending = new ArrayList<>();
    }

    @Override
    public boolean addCommit(@NotNull Object commit, TreeEntry[] entries,
        @NotNull List<? extends Object> aParents, boolean isStart
    ) {
        return addCommit(
            ((HistoryNode) commit), entries,
            ((List<HistoryNode>) aParents), isStart
        );
    }

    public boolean addCommit(@NotNull HistoryNode commit, TreeEntry[] entries,
       @NotNull List<HistoryNode> aParents, boolean isStart
    ) {
        commit.visited = true;
        commit.sequence = sequence++;
        commit.treeEntries = entries;

        // Set up primary parent
        commit.primaryParent = aParents.size() > 1 ? aParents.get(0) : null;

        // Also set up commit -> parent connections
        Check.check(isStart || aParents.size() <= 1);
        for (HistoryNode parent : aParents) {
            // Commits arrive children first, so a parent must not have been added itself yet.
            Check.check(!parent.visited);
            // Removing before inserting keeps the parent list free of duplicates, and the primary
            // parent goes to the front.
            moveNodes(Collections.singletonList(parent), commit.parents, commit.primaryParent == parent);
            parent.children.add(commit);
        }

        // Start nodes are queued; their children record them in reportedParents instead of as a
        // graph parent.
        if (isStart) {
            CollectionUtils.insertSorted(pending, commit, SequenceComparator.INSTANCE, false);
            // Iterates over a copy because the loop body removes entries from children.
            for (HistoryNode child : new HashSet<>(commit.children)) {
                Check.check(child.parents.remove(commit));
                Check.check(commit.children.remove(child));
                // The child now remembers this start commit as a reported parent instead of a
                // graph parent, so the child no longer waits on it.
                moveNodes(Collections.singletonList(commit), child.reportedParents, child.primaryParent == commit);
            }

        } else {

            // Connect the commit's children directly to its parents
            for (HistoryNode parent : commit.parents) {
                // Each parent drops this commit as a child and takes over its children.
                Check.check(parent.children.remove(commit));
                parent.children.addAll(commit.children);
            }
            // If this commit was a child's primary parent, its own first parent becomes primary;
            // e.g. child X with primary M, where M's parents are [P, Q]: X's primary becomes P and
            // P, Q go to the front of X's parents.
            for (HistoryNode child : commit.children) {
                Check.check(child.parents.remove(commit));
                boolean primary = child.primaryParent == commit;
                if (primary)
                    child.primaryParent = (commit.parents.size() > 0 ? commit.parents.get(0) : null);
                moveNodes(commit.parents, child.parents, primary);
            }

        }

        while (pending.size() > 0) {
            HistoryNode node = pending.get(0);
            // The oldest queued node blocks all later ones until its parents list empties; e.g.
            // start A with parent B, which is spliced out towards start C, waits until C arrives
            // and detaches from A.
            if (!node.parents.isEmpty()) return true;
            pending.remove(0);

            CommitRef[] parents = new CommitRef[node.reportedParents.size()];
            for (int i = 0 ; i < node.reportedParents.size(); ++i)
                parents[i] = HashIds.fromAnyObjectId(node.reportedParents.get(i));

            // A false answer from the reporter stops draining and is returned to the caller.
            if (!reporter.report(new LogEntry(HashIds.fromAnyObjectId(node), node.getIndex(), parents, node.treeEntries, node))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public HistoryNode createNode(AnyObjectId id) {
        return new HistoryNode(id.toObjectId());
    }

    /**
     * Removes the given nodes from the target list and reinserts them, either at the front or at
     * the end.
     */
    private static <T> void moveNodes(List<? extends T> nodes, List<T> other, boolean front) {
        other.removeAll(nodes);
        if (front)
            other.addAll(0, nodes);
        else
            other.addAll(nodes);
    }

}
