/*
 * Extends a history node with the fields AllParentsCollector uses: the full parent list, the child
 * and start marks, and the seen flag and segment root of its walk.
 */
package bravarix;

import java.util.List;

import org.eclipse.jgit.lib.ObjectId;

public class MergeNode extends HistoryNode {

    List<MergeNode> allParents;
    boolean hasCollectedChild;
    boolean startNode;

    boolean seen;
    MergeNode root;

    public MergeNode(ObjectId id) {
        super(id);
    }

    @Override
    public String toString() {
        return (startNode ? "*" : "") + name() + " (root=" + root + ")";
    }

}
