package bravarix;

/**
 * A commit of a graph, as a row of the commit list, with the node that places and paints it.
 */
public interface CommitSource extends RefItem {

    CommitNode getNode();

    SortNode getSortNode();

}
