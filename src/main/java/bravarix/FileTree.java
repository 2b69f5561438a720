package bravarix;

/**
 * The file browser of a window, from which files are opened for blame.
 */
public class FileTree {

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
