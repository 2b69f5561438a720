package bravarix;

/**
 * The place of a commit in a topological sort: how many of its children are still to be placed.
 */
public class SortNode {

    int pendingChildren;
}
