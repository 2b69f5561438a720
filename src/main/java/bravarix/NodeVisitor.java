package bravarix;

import org.jetbrains.annotations.NotNull;

public interface NodeVisitor {

    /**
     * Process a node during a walk.
     *
     * @param node node
     * @return {@code true} to continue walk, {@code false} to stop
     */
    boolean process(@NotNull CacheNode node);
}
