package bravarix;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Turns each visited cache node into a CommitGraphNode, links it to its parents and records the visit
 * order.
 */
final class CommitVisitor implements NodeVisitor {

    final Map logEntries;
    final Map nodes;
    final BlameRevision revision;
    final List output;
    final RefSet refMap;
    final RefLinks refLinks;

    int index; // incremented

    CommitVisitor(
            Map logEntries,
            Map nodes,
            BlameRevision revision,
            List output,
            RefSet refMap,
            RefLinks refLinks)
    {
        this.logEntries = logEntries;
        this.nodes = nodes;
        this.revision = revision;
        this.output = output;
        this.refMap = refMap;
        this.refLinks = refLinks;
    }

    @Override
    public boolean process(@NotNull CacheNode node) {
        final AbstractHashId commitSha = node.getCommitId();
        final LogEntry logEntry = (LogEntry) logEntries.get(commitSha);
        final CommitGraphNode commitNode = CommitGraph.getOrCreateNode(commitSha, nodes, revision);

        // Only commits with a log entry get a location and a subject/author
        // record.
        if (logEntry != null) {
            commitNode.setLocation(BlameCommit.locationOf(logEntry));
            commitNode.applyRecord(Commits.of(logEntry.getCommit()));
        }

        for (AbstractHashId parentSha : node.getParents()) {
            CommitGraphNode parent;

            final LogEntry parentEntry = (LogEntry) logEntries.get(parentSha);
            // A parent with a log entry is linked through the sha returned by the entry's
            // getId, not through the parent's own sha.
            if (parentEntry != null) {
                final CommitRef previousSha = parentEntry.getId();
                parent = CommitGraph.getOrCreateNode(previousSha, nodes, revision);
            } else {
                parent = CommitGraph.getOrCreateNode(parentSha, nodes, revision);
            }

            commitNode.getParents().add(parent);
        }

        // Timestamps count visits from 0, in the same order nodes are appended to the output.
        commitNode.setTimestamp(index++);
        output.add(commitNode);

        CommitGraph.populateList(commitNode, refMap.get(commitSha), refLinks);

        return true;
    }

}
