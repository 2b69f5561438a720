/*
 * Records where a path came from: the source path, a similarity score from 0 to 100 that is
 * checked on construction, and whether it was a copy rather than a rename.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class RenameInfo {

    @NotNull
    private final RepoPath path;

    private final int score;

    private final boolean copy;

    public RenameInfo(@NotNull RepoPath path, int score, boolean copy) {
        Check.check(0 <= score && score <= 100);
        this.path = path;
        this.score = score;
        this.copy = copy;
    }

    @Override
    public String toString() {
        return path + " " + score + " (" + (copy ? "copy" : "rename") + ")";
    }

    public RepoPath getPath() {
        return path;
    }

    public boolean isCopy() {
        return copy;
    }

}
