package bravarix;

import java.util.List;

/**
 * What the topological sorter reads of an item: its sort node, its children, its sort key.
 */
public interface NodeAccessor<T> {

    SortNode getNode(T item);

    List getChildren(T item);

    Long getSortKey(T item);
}
