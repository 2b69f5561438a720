/*
 * Names the three detection kinds FileChange stores for renames, copies and breaks.
 */
package bravarix;

public enum DetectionKind {
    similarity,
    inPlace,
    creation
}
