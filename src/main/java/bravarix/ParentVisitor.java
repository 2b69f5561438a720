package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Receives each walked commit with its entries and the parents the walk follows; returning false
 * stops the walk.
 */
public interface ParentVisitor {

    boolean addCommit(@NotNull Object commit, TreeEntry[] entries, @NotNull List<? extends Object> parents, boolean isStart);

}
