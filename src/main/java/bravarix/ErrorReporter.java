package bravarix;

import java.io.File;
import java.util.Set;

/**
 * Hands failures to where they are shown.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * A settings file that could not be read: logged and added to the issues.
     */
    public static void report(Exception error, File file, Logger log, Set<String> issues) {
        log.warn("Could not read " + file + ": " + error.getMessage());
        issues.add(file + ": " + error.getMessage());
    }

    /**
     * A settings file that is not there yet: only logged.
     */
    public static void report(Exception error, File file, Logger log) {
        log.info(file + " does not exist yet");
    }

    /**
     * @param fatal whether the window cannot go on; the blame window reports none such
     */
    public static void report(Exception error, boolean fatal, ErrorHandler handler) {
        handler.handle(error);
    }
}
