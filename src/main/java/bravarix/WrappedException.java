package bravarix;

/**
 * Carries a checked exception where none may be thrown, or reports an unexpected state.
 */
public class WrappedException extends RuntimeException {

    public WrappedException(String message) {
        super(message);
    }

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
