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
    public CommitNode5 createNode(AnyObjectId id) {
        return new MergeNode(id.toObjectId());
    }

    @Override
    public boolean addCommit(@NotNull Object oCommit, TreeEntry[] entries,
       @NotNull List<? extends Object> oParents, boolean startNode
    ) {
        return addCommit(((CommitNode5) oCommit), entries, ((List<CommitNode5>) oParents), startNode);
    }

    public boolean addCommit(@NotNull CommitNode5 oCommit,
                             TreeEntry[] entries,
                             @NotNull List<CommitNode5> oParents,
                             boolean startNode
                             )
    {
        MergeNode commit = ((MergeNode) oCommit);

        commit.startNode = startNode;
        commit.entries = entries;
        // Keeps the unfiltered parent list; visited2 marks nodes that have a collected child.
        commit.parents2 = (List<MergeNode>) (List<?>) oParents;
        for (CommitNode5 p : oParents)
            ((MergeNode) p).visited2 = true;
        nodes.add(commit);
        return true;
    }

    public void emitAll(ParentVisitor visitor) {
        // [1] Collect all nodes that are no parent of any collected node
        List<MergeNode> ends = new ArrayList<>();
        for (MergeNode c : nodes)
            if (!c.visited2) ends.add(c);

        // [2] Walk along the parents of these nodes until reaching an already seen node.
        // First parents inherit the current root, other parents start a new segment
        // rooted at the current node.
        while (!ends.isEmpty()) {
            MergeNode curr = ends.remove(0);
            // Follows first parents along one segment and stops at a parent already seen.
            while (curr != null) {
                List<MergeNode> parents = curr.parents2;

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
            List<MergeNode> parents = c.parents2;
            // This matches the emitter's rule that only start nodes have more than one parent.
            if (!c.startNode && parents.size() > 1)
                parents = Collections.singletonList(parents.get(0));

            // Stops as soon as the visitor declines.
            if (!visitor.addCommit(c, c.entries, parents, c.startNode))
                return;
        }
    }

}
