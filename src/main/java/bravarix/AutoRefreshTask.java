package bravarix;

import java.util.TimerTask;

/**
 * Refreshes the repository cache every minute while auto refresh is on, until the timeout.
 */
public final class AutoRefreshTask extends BackgroundTask {

    static final long PERIOD = 60_000L;

    private final MainContext context;
    private final Boolean[] autoRefresh;
    private final AutoRefreshTimer timer;
    private TimerTask task;

    /**
     * @param autoRefresh a one-element array whose value says whether auto refresh is on
     */
    public AutoRefreshTask(MainContext context, boolean repeat, Boolean[] autoRefresh, AutoRefreshTimer timer) {
        this.context = context;
        this.autoRefresh = autoRefresh;
        this.timer = timer;
    }

    @Override
    protected void schedule() {
        task = new TimerTask() {
            @Override
            public void run() {
                refreshOnce();
            }
        };
        timer.getTimer().schedule(task, PERIOD, PERIOD);
    }

    /**
     * Refreshes when auto refresh is on and the task has not expired; stops otherwise.
     */
    boolean refreshOnce() {
        if (!Boolean.TRUE.equals(autoRefresh[0]) || isExpired() || !context.getRepositoryCache().isAutoRefresh()) {
            task.cancel();
            return false;
        }
        try {
            context.getRepositoryCache().refresh();
        } catch (Exception e) {
            LoggerFactory.getLogger("bravarix.refresh").warn("Auto refresh failed: " + e.getMessage());
        }
        return true;
    }
}
