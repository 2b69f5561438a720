package bravarix;

/**
 * Brings a window's views up to date.
 */
public interface ViewController {

    void refresh();
}
