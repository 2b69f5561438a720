package bravarix;

/**
 * The value a Holder carries.
 */
public interface Payload {
}
