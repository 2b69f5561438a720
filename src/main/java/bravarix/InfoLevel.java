package bravarix;

/**
 * How important a notification is.
 */
public enum InfoLevel {
    INFO
}
