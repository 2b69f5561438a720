package bravarix;

/**
 * A commit of a graph with the node that places it in the sorted list.
 */
public interface CommitSource {

    CommitNode getNode();

    SortNode getCommit();

}
