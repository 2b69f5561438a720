package bravarix;

/**
 * Thrown where a blame run finds its token cancelled.
 */
public class InterruptException extends RuntimeException {

    public InterruptException() {
        super("Interrupted");
    }

    public static void checkInterrupted(CancelToken token) {
        if (token.isCancelled()) {
            throw new InterruptException();
        }
    }
}
