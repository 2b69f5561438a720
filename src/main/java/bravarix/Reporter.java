package bravarix;

/**
 * Reports the failures of a window's commands, naming the application.
 */
public final class Reporter {

    private static final Logger LOG = LoggerFactory.getLogger("bravarix.reporter");

    private final String appName;
    private String lastReport;

    public Reporter(MainContext context, String appName, Session session) {
        this.appName = appName;
    }

    public void report(Throwable error) {
        lastReport = appName + ": " + error.getMessage();
        LOG.error(lastReport);
    }

    public String getLastReport() {
        return lastReport;
    }
}
