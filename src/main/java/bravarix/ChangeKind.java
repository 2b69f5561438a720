/*
 * Names the three change kinds FileChange records for content, mode and type.
 */
package bravarix;

public enum ChangeKind {
    modified,
    added,
    removed
}
