/*
 * Runs a cache action; declared to throw CacheException.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface TaskExecutor {

    void execute(@NotNull CacheAction action) throws CacheException;

}
