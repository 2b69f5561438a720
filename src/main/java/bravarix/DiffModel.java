package bravarix;

/**
 * How files are compared; the blame window asks nothing of it.
 */
public final class DiffModel {
}
