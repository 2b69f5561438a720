/*
 * Wraps a java.util.logging logger, mapping debug to FINE, info to INFO, warn to WARNING and error
 * to SEVERE.
 */
package bravarix;

import java.util.function.Supplier;
import java.util.logging.Level;

/**
 * A named logger on java.util.logging.
 */
public final class Logger {

    private final java.util.logging.Logger logger;

    Logger(String name) {
        this.logger = java.util.logging.Logger.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        logger.fine(message);
    }

    /**
     * java.util.logging calls the supplier only when FINE is loggable, so a costly message is not
     * built otherwise.
     */
    public void debug(Supplier<String> message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warn(String message) {
        logger.warning(message);
    }

    public void error(String message) {
        logger.severe(message);
    }
}
