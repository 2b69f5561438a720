package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the sorter each commit's node, its children taken from getChildren(), and its timestamp
 * as the sort key.
 */
final class CommitNodeAccessor implements NodeAccessor<AbstractCommit> {
    @Override
    @NotNull
    public SortNode getNode( AbstractCommit entry ) {
        return entry.getNode();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getChildren( AbstractCommit entry ) {
        return entry.getChildren();
    }

    @Override
    public Long getSortKey( AbstractCommit entry ) {
        return entry.getTimestamp();
    }
}
