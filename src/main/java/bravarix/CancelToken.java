package bravarix;

/**
 * Asked by a running blame whether it should stop.
 */
@FunctionalInterface
public interface CancelToken {

    boolean isCancelled();

}
