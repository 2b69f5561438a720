package bravarix;

/**
 * Reports the failures of a window's commands, naming the application.
 */
public final class Reporter {

    private static final Logger LOG = LoggerFactory.getLogger("bravarix.reporter");

    private final String appName;

    public Reporter(MainContext context, String appName, Session session) {
        this.appName = appName;
    }

    public void report(Throwable error) {
        LOG.error(appName + ": " + error.getMessage());
    }
}
