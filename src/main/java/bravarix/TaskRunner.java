/*
 * Queues tasks on one daemon thread so that they run strictly one after another, and counts tasks
 * that were submitted but have not finished. Listeners get true when the count leaves zero and
 * false when it returns to zero, so one busy and idle pair brackets a burst of tasks.
 */
package bravarix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * Runs a window's background work one task after the other, and tells listeners when it becomes
 * busy or idle.
 */
public class TaskRunner {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "bravarix-tasks");
        // A daemon thread, so queued work does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });
    private final AtomicInteger pending = new AtomicInteger();
    private final List<Consumer<Boolean>> busyListeners = new CopyOnWriteArrayList<>();

    public Future<?> run(Runnable task) {
        // Counted before submit, so isBusy is already true when run returns; busy is signalled on
        // the caller's thread and idle on the worker thread.
        if (pending.getAndIncrement() == 0) {
            busyListeners.forEach(listener -> listener.accept(true));
        }
        return executor.submit(() -> {
            try {
                task.run();
            } finally {
                // Runs in finally, so the count stays right even when a task throws; the exception
                // is then held by the returned Future.
                if (pending.decrementAndGet() == 0) {
                    busyListeners.forEach(listener -> listener.accept(false));
                }
            }
        });
    }

    public boolean isBusy() {
        return pending.get() > 0;
    }

    void addBusyListener(Consumer<Boolean> listener) {
        busyListeners.add(listener);
    }

    void removeBusyListener(Consumer<Boolean> listener) {
        busyListeners.remove(listener);
    }

    /**
     * Shows this runner's work on the display.
     */
    public ProgressService forDisplay(Display display) {
        return new ProgressService(this, display);
    }
}
