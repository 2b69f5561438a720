package bravarix;

/**
 * Where the origin shown comes from: the selected candidate's match, or the selected candidate file.
 */
public enum OriginMode {
    candidate,
    file
}
