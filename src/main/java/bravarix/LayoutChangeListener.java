package bravarix;

/**
 * Told when a view's rows or caret change.
 */
@FunctionalInterface
public interface LayoutChangeListener {

    void layoutChanged(int rowCount, int headerHeight);
}
