package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * A commit of a history walk: the path entries tracked at it, and its generation in the node
 * cache as its index.
 */
public class ObjectNode extends RevCommit {

    PathEntry[] entries = new PathEntry[0];

    long index;

    public ObjectNode(AnyObjectId id) {
        super(id);
    }

    public long getIndex() {
        return index;
    }
}
