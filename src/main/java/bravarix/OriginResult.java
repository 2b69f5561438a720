package bravarix;

/**
 * The outcome of a search for origin candidates, handed to the model with them.
 */
public final class OriginResult {
}
