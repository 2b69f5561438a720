package bravarix;

/**
 * How a line was matched to its origin.
 */
public enum MatchType {
    IN_PLACE,
    CREATION,
    SIMILARITY
}
