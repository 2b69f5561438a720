/*
 * Receives emitted entries; false makes HistoryEmitter stop draining.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface LogReporter {

    public boolean report(@NotNull LogEntry entry);

}
