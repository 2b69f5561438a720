package bravarix;

/**
 * What the blame window shows.
 */
public enum ViewMode {
    blame,
    blameOrigin,
    origins,
    log
}
