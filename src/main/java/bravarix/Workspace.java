package bravarix;

import java.io.File;

/**
 * The work tree a window shows.
 */
public final class Workspace {

    private final File root;

    public Workspace(File root) {
        this.root = root;
    }

    public File getRoot() {
        return root;
    }
}
