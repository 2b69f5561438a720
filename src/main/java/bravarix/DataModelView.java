package bravarix;

/**
 * What a window's data is; the blame window asks nothing of it.
 */
public interface DataModelView {
}
