package bravarix;

import static bravarix.Check.check;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The result of a blame: the options it was made with and one line list per file version.
 * Readers and the generator synchronize on it.
 */
public final class BlameResult {

    private final boolean followMerges;
    private final boolean detectMoves;
    @NotNull
    private final Charset charset;
    @NotNull
    private final BlamePosition position;
    private final Map<CommitId, BlameLineList> nodes = new LinkedHashMap<>();

    public BlameResult(boolean followMerges, boolean detectMoves, @NotNull Charset charset, @NotNull BlamePosition position) {
        this.followMerges = followMerges;
        this.detectMoves = detectMoves;
        this.charset = charset;
        this.position = position;
    }

    /**
     * The first version the blame found: the newest one that changed the file.
     */
    @NotNull
    public BlamePosition getPosition() {
        return position;
    }

    /**
     * The revision the blame was made for.
     */
    @NotNull
    public BlameRevision getRoot() {
        return position.getRevision();
    }

    public boolean isFollowMerges() {
        return followMerges;
    }

    public boolean isDetectMoves() {
        return detectMoves;
    }

    @NotNull
    public Charset getCharset() {
        return charset;
    }

    @Nullable
    public BlameLineList getNode(@NotNull CommitId commitId) {
        return nodes.get(commitId);
    }

    @NotNull
    public BlameLineList requireNode(@NotNull CommitId commitId) {
        return Check.notNull(nodes.get(commitId));
    }

    @NotNull
    public BlameLineList addNode(@NotNull FileVersion version, boolean binary) {
        BlameLineList list = new BlameLineList(version, binary);
        check(nodes.put(version.getCommitId(), list) == null);
        return list;
    }

    /**
     * Links a new version to the one it is blamed against.
     */
    public void linkWithFlag(@NotNull BlameLineList list, @Nullable BlameLineList ancestor, boolean followRenames) {
        list.link(ancestor, followRenames);
    }

    /**
     * Links the first version of a merged side branch to the merge that brought it in.
     */
    public void linkAfter(@NotNull BlameLineList side, @NotNull BlameLineList merge) {
        if (!merge.mergeParents.contains(side)) {
            merge.mergeParents.add(side);
        }
    }

    /**
     * True once every version is complete.
     */
    public boolean isFrozen() {
        return !nodes.isEmpty() && nodes.values().stream().allMatch(BlameLineList::isFinished);
    }

    /**
     * With assertions, checks that every line has an origin and that each line a version created
     * points back into the version it was blamed against or one merged into it.
     */
    public void verify(boolean assertions) {
        if (!assertions) {
            return;
        }
        for (BlameLineList list : nodes.values()) {
            for (BlameLine line : list.getLines()) {
                check(line.getOrigin() != null);
                BlameLineList previous = line.getPreviousList();
                if (line.getList() == list && previous != null) {
                    check(previous == list.getAncestor(true) || list.mergeParents.contains(previous));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "blame of " + position + " (followMerges=" + followMerges + ", detectMoves=" + detectMoves + ", " + charset + ")";
    }
}
