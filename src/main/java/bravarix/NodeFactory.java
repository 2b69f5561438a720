package bravarix;

import org.eclipse.jgit.lib.AnyObjectId;

/**
 * Creates the commit objects of a history walk.
 */
public interface NodeFactory {

    HistoryNode createNode(AnyObjectId id);

}
