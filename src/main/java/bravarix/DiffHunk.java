package bravarix;

/**
 * A block of lines that differs between an origin and a new version. Ends are inclusive; an
 * empty side ends one before it starts.
 */
public final class DiffHunk {

    private final String kind;
    private final int originStart;
    private final int originEnd;
    private final int newStart;
    private final int newEnd;

    public DiffHunk(String kind, int originStart, int originEnd, int newStart, int newEnd) {
        this.kind = kind;
        this.originStart = originStart;
        this.originEnd = originEnd;
        this.newStart = newStart;
        this.newEnd = newEnd;
    }

    public int getOriginStart() {
        return originStart;
    }

    public int getOriginEnd() {
        return originEnd;
    }

    public int getNewStart() {
        return newStart;
    }

    public int getNewEnd() {
        return newEnd;
    }

    public int getOriginCount() {
        return originEnd - originStart + 1;
    }

    public int getNewCount() {
        return newEnd - newStart + 1;
    }

    @Override
    public String toString() {
        return kind + " " + originStart + ".." + originEnd + " -> " + newStart + ".." + newEnd;
    }
}
