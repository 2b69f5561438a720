package bravarix;

/**
 * How a commit changed a file.
 */
public enum FileChangeType {
    ADDITION,
    MODIFICATION,
    REMOVAL
}
