package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the input of a topological sort and receives its result, numbering the rows.
 */
public final class SortedCollector<T> {

    private final NodeAccessor<T> accessor;
    private List<T> input = new ArrayList<>();
    private final List<T> sorted = new ArrayList<>();

    public SortedCollector(NodeAccessor<T> accessor) {
        this.accessor = accessor;
    }

    public void setInput(List<T> input) {
        this.input = input;
    }

    List<T> getInput() {
        return input;
    }

    void add(T item, int row) {
        accessor.getNode(item).row = row;
        sorted.add(item);
    }

    public List<T> getSorted() {
        return sorted;
    }
}
