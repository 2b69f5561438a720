package bravarix;

/**
 * One line of a shown blame: the blamed line (once the blame is complete), the commit it comes
 * from, and the type of the origin match it is part of.
 */
public final class BlameRow extends LineSpans {

    private final BlameLine line;
    private final CommitInfo commit;
    private final boolean shaded;
    private final FileVersion fileVersion;
    private final boolean present;
    private final boolean own;

    private MatchType match;

    /**
     * @param fileVersion the version the blame shows
     * @param own         the line comes from that version itself
     */
    public BlameRow(BlameLine line, CommitInfo commit, boolean groupStart, boolean shaded, int group, FileVersion fileVersion, boolean present, boolean own, boolean ownStart, boolean ownEnd) {
        this.line = line;
        this.commit = commit;
        this.shaded = shaded;
        this.fileVersion = fileVersion;
        this.present = present;
        this.own = own;
    }

    /**
     * Null while the blame is still being computed.
     */
    public BlameLine getLine() {
        return line;
    }

    public CommitInfo getCommit() {
        return commit;
    }

    public FileVersion getFileVersion() {
        return fileVersion;
    }

    /**
     * Rows of every other group are shaded.
     */
    public boolean isAlternate() {
        return shaded;
    }

    public boolean isEnabled() {
        return present;
    }

    public boolean isAdded() {
        return own;
    }

    /**
     * Marks the row as part of an origin match, or clears the mark with a null type.
     */
    public void setMatch(MatchType match, boolean focus, boolean start, boolean end) {
        this.match = match;
    }

    public MatchType getMatch() {
        return match;
    }
}
