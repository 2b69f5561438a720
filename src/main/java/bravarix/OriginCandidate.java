package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A place a blamed line may come from: a file of a commit, and the match to it if one was found.
 */
public final class OriginCandidate {

    @NotNull
    private final CommitFile file;
    @Nullable
    private final BlameRangeMerger match;

    public OriginCandidate(@NotNull CommitFile file, @Nullable BlameRangeMerger match) {
        this.file = file;
        this.match = match;
    }

    @NotNull
    public CommitFile getFile() {
        return file;
    }

    @Nullable
    public BlameRangeMerger getMatch() {
        return match;
    }

    @Override
    public String toString() {
        return file + " " + match;
    }
}
