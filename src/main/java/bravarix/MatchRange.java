package bravarix;

/**
 * Lines beginA..endA of one sequence that correspond to lines beginB..endB of another; ends
 * inclusive, an empty side ends one before it begins.
 */
public final class MatchRange {

    private final int beginA;
    private final int endA;
    private final int beginB;
    private final int endB;

    public MatchRange(int beginA, int endA, int beginB, int endB) {
        this.beginA = beginA;
        this.endA = endA;
        this.beginB = beginB;
        this.endB = endB;
    }

    public int getBeginA() {
        return beginA;
    }

    public int getEndA() {
        return endA;
    }

    public int getBeginB() {
        return beginB;
    }

    public int getEndB() {
        return endB;
    }
}
