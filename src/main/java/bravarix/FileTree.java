package bravarix;

/**
 * The file browser of a window; the blame window has none, so enabling it changes nothing.
 */
public class FileTree {

    public void setEnabled(boolean enabled) {
    }
}
