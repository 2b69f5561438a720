package bravarix;

/**
 * A failure of the commit-graph cache or of a walk over it.
 */
public class CacheException extends BlameException {

    public CacheException(String message) {
        super(message);
    }

    public CacheException(Throwable cause) {
        super(cause);
    }
}
