package bravarix;

import java.io.File;

/**
 * The git folder of the repository a window works on.
 */
public final class GitContext {

    private final File gitDir;

    public GitContext(File gitDir) {
        this.gitDir = gitDir;
    }

    public File getGitDir() {
        return gitDir;
    }
}
