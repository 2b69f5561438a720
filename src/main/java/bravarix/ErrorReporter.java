package bravarix;

/**
 * Hands failures to where they are shown.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * @param fatal whether the window cannot go on; it is logged as such
     */
    public static void report(Exception error, boolean fatal, ErrorHandler handler) {
        if (fatal) {
            LoggerFactory.getLogger("bravarix.errors").error(String.valueOf(error));
        }
        handler.handle(error);
    }
}
