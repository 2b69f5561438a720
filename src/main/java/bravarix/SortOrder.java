package bravarix;

/**
 * How items that are ready at the same time are ordered.
 */
public enum SortOrder {

    /**
     * Ascending sort key, then input order.
     */
    DEFAULT
}
