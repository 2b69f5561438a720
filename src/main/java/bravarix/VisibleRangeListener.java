/*
 * Callback told which first and last positions are currently visible.
 */
package bravarix;

public interface VisibleRangeListener {
    void notifyVisibleRangeChanged(int first, int last);
}
