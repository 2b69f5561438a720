/*
 * Receives each new commit during updates, with its commit date in milliseconds.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NodeProgressListener {

    /**
     * Ignores all calls.
     */
    NodeProgressListener DUMMY = (id, date) -> { };

    void processing(@NotNull AbstractHashId id, long commitDate);
}
