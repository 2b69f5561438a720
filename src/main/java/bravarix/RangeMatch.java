package bravarix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A match between lines of the blamed version (the range) and lines of an older version (the
 * other side), of one match type.
 */
public final class RangeMatch {

    @NotNull
    private final MatchType type;
    @NotNull
    private final BlameRange range;
    @NotNull
    private final BlameRange other;
    @Nullable
    private final BlameRange previous;
    private final boolean split;
    @Nullable
    private final Double score;

    /**
     * A creation match: the lines and the lines they were created as.
     */
    @NotNull
    public static RangeMatch creation(@NotNull BlameRange range, @NotNull BlameRange creation) {
        return new RangeMatch(MatchType.CREATION, range, creation, null, false, null);
    }

    /**
     * An in-place match: the lines and where they stood before.
     *
     * @param previous the lines in the version just before, when other lies further back
     * @param split    the lines were removed, so other is the place between two lines
     */
    @NotNull
    public static RangeMatch inPlace(@NotNull BlameRange range, @NotNull BlameRange other, @Nullable BlameRange previous, boolean split) {
        return new RangeMatch(MatchType.IN_PLACE, range, other, previous, split, null);
    }

    public RangeMatch(@NotNull MatchType type, @NotNull BlameRange range, @NotNull BlameRange other, @Nullable BlameRange previous, boolean split, @Nullable Double score) {
        this.type = type;
        this.range = range;
        this.other = other;
        this.previous = previous;
        this.split = split;
        this.score = score;
    }

    @NotNull
    public MatchType getType() {
        return type;
    }

    @NotNull
    public BlameRange getRange() {
        return range;
    }

    @NotNull
    public BlameRange getOther() {
        return other;
    }

    public boolean isSplit() {
        return split;
    }

    /**
     * How similar the lines are, 0 to 1; null when the match is no similarity.
     */
    @Nullable
    public Double getScore() {
        return score;
    }

    @Override
    public String toString() {
        return type + " " + range + " -> " + other + (previous != null ? " (previous " + previous + ")" : "") + (split ? " split" : "");
    }
}
