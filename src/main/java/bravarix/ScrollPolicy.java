package bravarix;

/**
 * Whether a view scrolls to its caret line when it is updated.
 */
public enum ScrollPolicy {
    NONE,
    CARET
}
