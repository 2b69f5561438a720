package bravarix;

/**
 * Carries a checked exception where none may be thrown.
 */
public class WrappedException extends RuntimeException {

    public WrappedException(Throwable cause) {
        super(cause);
    }
}
