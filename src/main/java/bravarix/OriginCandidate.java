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
    private final RangeMatch match;

    public OriginCandidate(@NotNull CommitFile file, @Nullable RangeMatch match) {
        this.file = file;
        this.match = match;
    }

    @NotNull
    public CommitFile getFile() {
        return file;
    }

    @Nullable
    public RangeMatch getMatch() {
        return match;
    }

    @Override
    public String toString() {
        return file + " " + match;
    }
}
