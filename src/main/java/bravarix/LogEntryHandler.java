/*
 * Receives log entries; LogRunner passes its answer on as the reporter's result.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface LogEntryHandler {

    boolean handleLogEntry(@NotNull LogEntry entry);

}
