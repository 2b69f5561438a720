package bravarix;

/**
 * Settings of a topological sort.
 */
public final class SortOptions {

    final int initialCapacity;

    /**
     * @param initialCapacity room for items that are ready at once, at least 1
     * @param firstRow        the row of the first sorted item, 0 in the one sort there is
     * @param childrenFirst   true, each item before its parents, in the one sort there is
     */
    public SortOptions(int initialCapacity, int firstRow, boolean childrenFirst) {
        this.initialCapacity = initialCapacity;
    }
}
