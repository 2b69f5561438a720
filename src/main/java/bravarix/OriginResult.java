package bravarix;

/**
 * How a search for origin candidates ended: whether it looked at every hunk.
 */
public final class OriginResult {

    private final boolean complete;

    public OriginResult(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
