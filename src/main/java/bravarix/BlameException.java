package bravarix;

/**
 * A file cannot be blamed, for a reason the user is told.
 */
public class BlameException extends CacheException {

    public BlameException(String message) {
        super(message);
    }
}
