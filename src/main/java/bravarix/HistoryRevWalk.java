package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

/**
 * The walk of a HistoryWalker: its commits are the nodes of the walker's node factory.
 */
final class HistoryRevWalk extends RevWalk {

    private final HistoryWalker walker;

    HistoryRevWalk(HistoryWalker walker, ObjectReader reader) {
        super(reader);
        this.walker = walker;
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id) {
        return walker.nodeFactory.createNode(id);
    }
}
