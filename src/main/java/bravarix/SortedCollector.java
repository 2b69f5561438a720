package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the input of a topological sort and receives its result.
 */
public final class SortedCollector<T> {

    private List<T> input = new ArrayList<>();
    private final List<T> sorted = new ArrayList<>();

    public SortedCollector(NodeAccessor<T> accessor) {
    }

    public void setInput(List<T> input) {
        this.input = input;
    }

    List<T> getInput() {
        return input;
    }

    void add(T item) {
        sorted.add(item);
    }

    public List<T> getSorted() {
        return sorted;
    }
}
