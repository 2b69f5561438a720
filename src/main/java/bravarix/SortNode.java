package bravarix;

/**
 * The place of a commit in a topological sort: how many of its children are still to be placed,
 * and its row once placed.
 */
public class SortNode {

    int pendingChildren;
    int row = -1;

    public int getRow() {
        return row;
    }
}
