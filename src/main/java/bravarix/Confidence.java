package bravarix;

/**
 * How sure the origin candidates are.
 */
public enum Confidence {
    high,
    low
}
