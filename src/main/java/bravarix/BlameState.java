/*
 * Value object keyed by the file, the version, the whitespace, move, copy and rename flags, and
 * the charset. BlameSelection.sameLocation compares it through equals, so a change to any one of
 * these seven fields gives a different location.
 */
package bravarix;

import java.nio.charset.Charset;
import java.util.Objects;

/**
 * The file, version and options a blame is shown with; equal states show the same blame.
 */
public final class BlameState {

    private final WorkTreeFile path;
    private final CommitId commitId;
    private final boolean ignoreWhitespace;
    private final boolean detectMoves;
    private final boolean detectCopies;
    private final boolean followRenames;
    private final Charset charset;

    public BlameState(WorkTreeFile path, CommitId commitId, boolean ignoreWhitespace, boolean detectMoves, boolean detectCopies, boolean followRenames, Charset charset) {
        this.path = path;
        this.commitId = commitId;
        this.ignoreWhitespace = ignoreWhitespace;
        this.detectMoves = detectMoves;
        this.detectCopies = detectCopies;
        this.followRenames = followRenames;
        this.charset = charset;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlameState)) {
            return false;
        }
        BlameState other = (BlameState) o;
        // Objects.equals lets path, commitId and charset be null; two states with all three null
        // and the same flags are equal.
        return Objects.equals(path, other.path) && Objects.equals(commitId, other.commitId) && ignoreWhitespace == other.ignoreWhitespace
                && detectMoves == other.detectMoves && detectCopies == other.detectCopies && followRenames == other.followRenames
                && Objects.equals(charset, other.charset);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields equals compares, so equal states always give equal hash
        // codes.
        return Objects.hash(path, commitId, ignoreWhitespace, detectMoves, detectCopies, followRenames, charset);
    }
}
