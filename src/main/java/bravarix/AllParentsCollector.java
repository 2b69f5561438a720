package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Buffers the whole walk, then replays it with full parent lists for start nodes and only first
 * parents for other nodes.
 */
class AllParentsCollector implements NodeFactory, ParentVisitor {

    @NotNull
    private final List<MergeNode> nodes = new ArrayList<>();

    @Override
    public HistoryNode createNode(AnyObjectId id) {
        return new MergeNode(id.toObjectId());
    }

    @Override
    public boolean addCommit(@NotNull Object oCommit, TreeEntry[] entries,
       @NotNull List<? extends Object> oParents, boolean startNode
    ) {
        return addCommit(((HistoryNode) oCommit), entries, ((List<HistoryNode>) oParents), startNode);
    }

    public boolean addCommit(@NotNull HistoryNode oCommit,
                             TreeEntry[] entries,
                             @NotNull List<HistoryNode> oParents,
                             boolean startNode
                             )
    {
        MergeNode commit = ((MergeNode) oCommit);

        commit.startNode = startNode;
        commit.treeEntries = entries;
        // Keeps the unfiltered parent list; hasCollectedChild marks nodes that have a collected child.
        commit.allParents = (List<MergeNode>) (List<?>) oParents;
        for (HistoryNode p : oParents)
            ((MergeNode) p).hasCollectedChild = true;
        nodes.add(commit);
        return true;
    }

    public void emitAll(ParentVisitor visitor) {
        // [1] Collect all nodes that are no parent of any collected node
        List<MergeNode> ends = new ArrayList<>();
        for (MergeNode c : nodes)
            if (!c.hasCollectedChild) ends.add(c);

        // [2] Walk along the parents of these nodes until reaching an already seen node.
        // First parents inherit the current root, other parents start a new segment
        // rooted at the current node.
        while (!ends.isEmpty()) {
            MergeNode curr = ends.remove(0);
            // Follows first parents along one segment and stops at a parent already seen.
            while (curr != null) {
                List<MergeNode> parents = curr.allParents;

                MergeNode next = null;
                // A parent reached here must itself have been collected, or the null check fails.
                for (int i = 0; i < Check.notNull(parents).size(); ++i) {
                    MergeNode p = parents.get(i);
                    if (!p.seen) {
                        p.seen = true;
                        if (i == 0) {
                            p.root = curr.root;
                            next = p;
                        } else {
                            p.root = curr;
                            ends.add(p);
                        }
                    }
                }
                curr = next;
            }
        }

        // Nodes come children first, so going in reverse marks a root before it is processed,
        // letting marks climb through chained roots.
        for (MergeNode c : CollectionUtils.reversed(new ArrayList<>(nodes))) {
            // Propagate start marks to the segment roots
            if (c.startNode) {
                if (c.root != null)
                    c.root.startNode = true;
            }
        }

        // Report all nodes
        for (MergeNode c : nodes) {
            // Non-start nodes keep only their first parent
            List<MergeNode> parents = c.allParents;
            // This matches the emitter's rule that only start nodes have more than one parent.
            if (!c.startNode && parents.size() > 1)
                parents = Collections.singletonList(parents.get(0));

            // Stops as soon as the visitor declines.
            if (!visitor.addCommit(c, c.treeEntries, parents, c.startNode))
                return;
        }
    }

}
