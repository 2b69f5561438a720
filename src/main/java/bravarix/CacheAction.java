/*
 * Work run by a TaskExecutor against a node lookup.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface CacheAction {

    void run(@NotNull NodeLookup lookup) throws CacheException;

}
