/*
 * Runs a history walk inside the task executor and streams the sorted log entries to the given
 * handler. In ALL_PARENTS mode the walker feeds a collector that keeps every node, and the
 * collector replays those nodes into the emitter after the walk ends. In the other modes the
 * walker feeds the emitter directly. IOExceptions are rethrown as CacheException.
 */
package bravarix;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LogRunner {

    @NotNull
    private final TaskExecutor runner;

    /**
     * Running total of commits processed across all walks on this runner.
     */
    private int count;

    public LogRunner(TaskExecutor runner) {
        this.runner = runner;
    }

    public void walk(
        List<CommitId> start,
        boolean onlyValueChanging, boolean followRenames,
        ParentMode parentMode,
        RepoHandle reader,
        LogEntryHandler shasProcessor,
        ProgressMonitor progressMonitor
        ) throws CacheException
    {
        runner.execute((nl) -> {
            try {
                HistoryEmitter sortedEmitter = new HistoryEmitter((LogEntry e) -> shasProcessor.handleLogEntry(e));
                if (parentMode == ParentMode.ALL_PARENTS) {
                    AllParentsCollector allParentsCollector = new AllParentsCollector();
                    HistoryWalker walker = new HistoryWalker(parentMode, allParentsCollector, followRenames, onlyValueChanging);
                    walker.walk(reader, nl, start, allParentsCollector, progressMonitor);
                    // Replay happens only after the walk because the collector needs the whole
                    // graph.
                    allParentsCollector.emitAll(sortedEmitter);
                    count += walker.getProcessedCount();
                } else {
                    HistoryWalker walker = new HistoryWalker(parentMode, sortedEmitter, followRenames, onlyValueChanging);
                    walker.walk(reader, nl, start, sortedEmitter, progressMonitor);
                    count += walker.getProcessedCount();
                }
            } catch (IOException e) {
                throw new CacheException(e);
            }
        });
    }

}
