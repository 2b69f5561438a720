package bravarix;

import java.io.File;

/**
 * The git folder of the repository a window works on; the window asks nothing of it.
 */
public final class GitContext {

    public GitContext(File gitDir) {
    }
}
