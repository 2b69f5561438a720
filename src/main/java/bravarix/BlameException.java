package bravarix;

/**
 * A file cannot be blamed, for a reason the user is told.
 */
public class BlameException extends Exception {

    public BlameException(String message) {
        super(message);
    }

    public BlameException(Throwable cause) {
        super(cause);
    }
}
