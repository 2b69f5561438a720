package bravarix;

/**
 * Thrown where a blame run finds its token cancelled.
 */
public class InterruptException extends CancelledException {

    public static void checkInterrupted(CancelToken token) {
        if (token.isCancelled()) {
            throw new InterruptException();
        }
    }
}
