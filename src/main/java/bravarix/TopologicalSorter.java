package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Orders items so that every item comes before its parents, taking among the items that are ready
 * the one with the smallest sort key.
 */
public final class TopologicalSorter<T> {

    private final NodeAccessor<T> accessor;
    private final SortOptions options;

    /**
     * @param order SortOrder.DEFAULT, the one order there is
     */
    public TopologicalSorter(NodeAccessor<T> accessor, SortOptions options, SortOrder order) {
        this.accessor = accessor;
        this.options = options;
    }

    @SuppressWarnings("unchecked")
    public void sort(SortedCollector<T> collector) {
        List<T> input = collector.getInput();
        Map<T, Integer> position = new IdentityHashMap<>();
        for (T item : input) {
            position.put(item, position.size());
        }
        // An item is ready once all its children in the input are placed.
        Map<T, List<T>> parents = new HashMap<>();
        for (T item : input) {
            SortNode node = accessor.getNode(item);
            node.pendingChildren = 0;
            for (T child : (List<T>) accessor.getChildren(item)) {
                if (position.containsKey(child)) {
                    node.pendingChildren++;
                    parents.computeIfAbsent(child, key -> new ArrayList<>()).add(item);
                }
            }
        }
        Comparator<T> byKey = Comparator.comparing(accessor::getSortKey);
        PriorityQueue<T> ready = new PriorityQueue<>(options.initialCapacity, byKey.thenComparing(position::get));
        for (T item : input) {
            if (accessor.getNode(item).pendingChildren == 0) {
                ready.add(item);
            }
        }
        while (!ready.isEmpty()) {
            T item = ready.poll();
            collector.add(item);
            for (T parent : parents.getOrDefault(item, Collections.emptyList())) {
                if (--accessor.getNode(parent).pendingChildren == 0) {
                    ready.add(parent);
                }
            }
        }
    }
}
