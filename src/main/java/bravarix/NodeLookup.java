/*
 * Gives an action run by `NodeCache.execute` read access to the store opened for it. `getNode`
 * returns null for an unknown commit. `requireNode` throws `CacheException` instead, and both wrap
 * IO failures in `CacheException`.
 */
package bravarix;

import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.AnyObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeLookup {

    private final ShaNodeCache store;

    NodeLookup(ShaNodeCache store) {
        this.store = store;
    }

    @Nullable
    public CacheNode getNode(@NotNull AnyObjectId id) throws CacheException {
        try {
            return NodeCache.readNode(HashIds.fromAnyObjectId(id), store);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }

    @SneakyThrows
    @NotNull
    public CacheNode requireNode(@NotNull AnyObjectId id) {
        CacheNode result = getNode(id);
        if (result == null) {
            throw new CacheException("Node '" + id.name() + "' not found in node-cache");
        }
        return result;
    }
}
