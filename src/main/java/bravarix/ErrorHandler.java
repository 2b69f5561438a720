package bravarix;

/**
 * Receives the failures of a window's background work and commands.
 */
@FunctionalInterface
public interface ErrorHandler {

    void handle(Throwable error);
}
