package bravarix;

/**
 * Characters start to end of a line, both inclusive.
 */
public final class Span {

    private final int start;
    private final int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
