/*
 * Callback told which row item was double-clicked in a CommitListView.
 */
package bravarix;

public interface DoubleClickHandler {

    void notifyDoubleClick( RefItem item );

}
