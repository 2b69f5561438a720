/*
 * Holds one process-wide timer that auto-refresh tasks are scheduled on.
 */
package bravarix;

import java.util.Timer;

/**
 * The one timer auto-refresh tasks run on.
 */
public final class AutoRefreshTimer {

    private static final AutoRefreshTimer INSTANCE = new AutoRefreshTimer();

    /**
     * A daemon thread, so pending refreshes never keep the JVM alive; every task shares this one
     * thread.
     */
    private final Timer timer = new Timer("bravarix-auto-refresh", true);

    public static AutoRefreshTimer getInstance() {
        return INSTANCE;
    }

    Timer getTimer() {
        return timer;
    }
}
