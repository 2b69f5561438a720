package bravarix;

/**
 * Polled by a history walk; a cancelled run throws from checkCancelled.
 */
@FunctionalInterface
public interface ProgressMonitor {

    void checkCancelled();

}
