package bravarix;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Turns each visited cache node into a CommitNode2, links it to its parents and records the visit
 * order.
 */
final class CommitVisitor implements NodeVisitor {

    final Map renameMap;
    final Map nodes;
    final BlameRevision env;
    final List output;
    final RefSet refMap;
    final RefLinks detector;

    int index; // incremented

    CommitVisitor(
            Map renameMap,
            Map nodes,
            BlameRevision env,
            List output,
            RefSet refMap,
            RefLinks detector)
    {
        this.renameMap = renameMap;
        this.nodes = nodes;
        this.env = env;
        this.output = output;
        this.refMap = refMap;
        this.detector = detector;
    }

    @Override
    public boolean process(@NotNull CacheNode node) {
        final AbstractHashId commitSha = node.getCommitId();
        final LogEntry renameEntry = (LogEntry) renameMap.get(commitSha);
        final CommitNode2 commitNode = CommitGraph.getOrCreateNode(commitSha, nodes, env);

        // Only commits with an entry in the rename map get a detail id and a subject/author
        // record.
        if (renameEntry != null) {
            commitNode.setDetail(BlameCommit.locationOf(renameEntry));
            commitNode.applyRecord(Commits.of(renameEntry.getCommit()));
        }

        for (AbstractHashId parentSha : node.getParents()) {
            CommitNode2 parent;

            final LogEntry parentEntry = (LogEntry) renameMap.get(parentSha);
            // A parent with a rename entry is linked through the sha returned by the entry's
            // getPath, not through the parent's own sha.
            if (parentEntry != null) {
                final CommitRef previousSha = parentEntry.getPath();
                parent = CommitGraph.getOrCreateNode(previousSha, nodes, env);
            } else {
                parent = CommitGraph.getOrCreateNode(parentSha, nodes, env);
            }

            commitNode.getParents().add(parent);
        }

        // Timestamps count visits from 0, in the same order nodes are appended to the output.
        commitNode.setTimestamp(index++);
        output.add(commitNode);

        CommitGraph.populateList(commitNode, refMap.get(commitSha), detector);

        return true;
    }

}
