package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of one file version in a blame, linked to the version it was blamed against (its
 * ancestor) and to the side versions that were merged into it.
 */
public final class BlameLineList {

    @NotNull
    private final FileVersion version;
    private final boolean binary;
    private final List<BlameLine> lines = new ArrayList<>();

    private BlameLineList ancestor;
    private boolean ancestorFollowsRenames;
    final List<BlameLineList> mergeParents = new ArrayList<>();
    private boolean finished;

    BlameLineList(@NotNull FileVersion version, boolean binary) {
        this.version = version;
        this.binary = binary;
    }

    @NotNull
    public FileVersion getVersion() {
        return version;
    }

    @NotNull
    public CommitId getCommitId() {
        return version.getCommitId();
    }

    public boolean isBinary() {
        return binary;
    }

    @NotNull
    public List<BlameLine> getLines() {
        return Collections.unmodifiableList(lines);
    }

    public int size() {
        return lines.size();
    }

    public BlameLine get(int index) {
        return lines.get(index);
    }

    public int indexOf(BlameLine line) {
        return lines.indexOf(line);
    }

    /**
     * Adds a line that this version creates; the caller attaches it.
     */
    @NotNull
    public BlameLine addLine(@NotNull byte[] bytes, @NotNull LineKey key, @Nullable String text, @Nullable Charset charset) {
        BlameLine line = new BlameLine(bytes, key, text, charset);
        lines.add(line);
        return line;
    }

    /**
     * Adds a line that this version keeps unchanged from an earlier one.
     */
    public void add(@NotNull BlameLine line) {
        lines.add(line);
    }

    void link(BlameLineList ancestor, boolean followRenames) {
        this.ancestor = ancestor;
        this.ancestorFollowsRenames = followRenames;
    }

    /**
     * The version this one was blamed against; a link made across a rename or a blame root
     * counts only with followRenames.
     */
    @Nullable
    public BlameLineList getAncestor(boolean followRenames) {
        return !ancestorFollowsRenames || followRenames ? ancestor : null;
    }

    /**
     * Marks the list complete: it and all its ancestors are blamed.
     */
    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public String toString() {
        return version + " (" + lines.size() + " lines)";
    }
}
