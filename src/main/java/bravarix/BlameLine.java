package bravarix;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of a file version. A line that a newer version keeps unchanged is the same object in
 * both versions' lists. Each line knows the lines it replaced in the version before its own
 * (its previous range) and its origin: the line as it was created, with the lines that creation
 * replaced.
 */
public final class BlameLine {

    @NotNull
    private final byte[] bytes;
    @NotNull
    private final LineKey sequenceKey;
    @Nullable
    private final Charset charset;
    private String text;

    private FileVersion version;
    private BlameLineList list;
    private boolean changed;

    private BlameLine previousStart;
    private BlameLine previousEnd;
    private BlameLineList previousList;

    private BlameLine origin;
    private BlameLineList originList;
    private BlameLine parentFirst;
    private BlameLine parentLast;
    private BlameLineList parentList;
    private boolean added;

    /**
     * @param text    the decoded text, or null to decode the bytes when asked
     * @param charset the charset the bytes are in, or null when the reader's is to be used
     */
    BlameLine(@NotNull byte[] bytes, @NotNull LineKey sequenceKey, @Nullable String text, @Nullable Charset charset) {
        this.bytes = bytes;
        this.sequenceKey = sequenceKey;
        this.text = text;
        this.charset = charset;
    }

    @NotNull
    public byte[] getBytes() {
        return bytes;
    }

    @NotNull
    public LineKey getSequenceKey() {
        return sequenceKey;
    }

    /**
     * The line's text in its own charset, else in the given one.
     */
    @NotNull
    public String getText(@NotNull Charset defaultCharset) {
        if (charset == null || text == null) {
            text = new String(bytes, charset != null ? charset : defaultCharset);
        }
        return text;
    }

    /**
     * Puts the line into the list of the version that created it.
     */
    public void attach(@NotNull FileVersion version, @NotNull BlameLineList list) {
        this.version = version;
        this.list = list;
    }

    /**
     * The version that created this line object.
     */
    public FileVersion getVersion() {
        return version;
    }

    public BlameLineList getList() {
        return list;
    }

    /**
     * @param changed true when the line replaced as many lines as its block removed, or only its
     *                bytes changed
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setParentRange(BlameLine first, BlameLine last, BlameLineList list) {
        this.previousStart = first;
        this.previousEnd = last;
        this.previousList = list;
    }

    public BlameLine getPreviousStart() {
        return previousStart;
    }

    public BlameLine getPreviousEnd() {
        return previousEnd;
    }

    public BlameLineList getPreviousList() {
        return previousList;
    }

    /**
     * @param added true when the creation removed no lines
     */
    public void setOrigin(BlameLine origin, BlameLineList originList, BlameLine parentFirst, BlameLine parentLast, BlameLineList parentList, boolean added) {
        this.origin = origin;
        this.originList = originList;
        this.parentFirst = parentFirst;
        this.parentLast = parentLast;
        this.parentList = parentList;
        this.added = added;
    }

    public BlameLine getOrigin() {
        return origin;
    }

    public BlameLineList getOriginList() {
        return originList;
    }

    /**
     * The version the line was created in.
     */
    public FileVersion getOriginVersion() {
        return originList != null ? originList.getVersion() : null;
    }

    /**
     * The version the line was created in, as a commit id; null before the line is blamed.
     */
    public CommitId getCommitId() {
        FileVersion origin = getOriginVersion();
        return origin != null ? origin.getCommitId() : null;
    }

    /**
     * A line list holds the lines present in its version, so none of its lines is removed.
     */
    public boolean isRemoved() {
        return false;
    }

    public BlameLine getParentFirst() {
        return parentFirst;
    }

    public BlameLine getParentLast() {
        return parentLast;
    }

    public BlameLineList getParentList() {
        return parentList;
    }

    public boolean isAdded() {
        return added;
    }

    @Override
    public String toString() {
        return new String(bytes, charset != null ? charset : Charset.defaultCharset()) + " @" + getOriginVersion();
    }
}
