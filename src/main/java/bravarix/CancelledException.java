package bravarix;

/**
 * A blame run stopped because it was cancelled.
 */
public class CancelledException extends RuntimeException {

    public CancelledException() {
        super("Cancelled");
    }

    public CancelledException(Throwable cause) {
        super("Cancelled", cause);
    }
}
