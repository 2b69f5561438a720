/*
 * Commit node of a history graph with parent and child links and walk marks.
 */
package bravarix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;

/**
 * Mutable graph node; reportedParents collects the reported ancestors.
 */
public class HistoryNode extends ObjectNode {

    final List<HistoryNode> parents = new ArrayList<>();
    /**
     * Children are a set, so linking one child twice keeps one entry.
     */
    final Set<HistoryNode> children = new HashSet<>();
    final List<ObjectId> reportedParents = new ArrayList<>();

    HistoryNode primaryParent;

    protected TreeEntry[] treeEntries;

    boolean visited;
    int sequence;

    public HistoryNode(ObjectId id) {
        super(id);
    }

}
