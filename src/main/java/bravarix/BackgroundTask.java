package bravarix;

/**
 * Work that runs in the background until its timeout is over.
 */
public abstract class BackgroundTask {

    private long timeout = Long.MAX_VALUE;
    private long started;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void start() {
        started = System.currentTimeMillis();
        schedule();
    }

    protected boolean isExpired() {
        return System.currentTimeMillis() - started > timeout;
    }

    protected abstract void schedule();
}
