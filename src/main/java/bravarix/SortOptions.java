package bravarix;

/**
 * Settings of a topological sort.
 */
public final class SortOptions {

    final int initialCapacity;
    final int firstRow;
    final boolean childrenFirst;

    /**
     * @param initialCapacity room for items that are ready at once, at least 1
     * @param firstRow        the row given to the first sorted item
     * @param childrenFirst   true to place each item before its parents, false after them
     */
    public SortOptions(int initialCapacity, int firstRow, boolean childrenFirst) {
        this.initialCapacity = initialCapacity;
        this.firstRow = firstRow;
        this.childrenFirst = childrenFirst;
    }
}
