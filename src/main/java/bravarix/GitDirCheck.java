package bravarix;

import java.io.File;

/**
 * Checks that a git folder can be blamed from: the commit-graph cache is written into it.
 */
public final class GitDirCheck {

    private final File gitDir;

    public GitDirCheck(File gitDir) {
        this.gitDir = gitDir;
    }

    /**
     * Only a repository that was found has a folder to check.
     */
    public boolean isRequired() {
        return gitDir != null;
    }

    public void perform() throws BlameException {
        if (!new File(gitDir, "HEAD").isFile()) {
            throw new BlameException(gitDir + " is no git folder.");
        }
        if (!gitDir.canWrite()) {
            throw new BlameException("The git folder " + gitDir + " is not writable.");
        }
    }
}
