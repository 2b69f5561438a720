/*
 * Keeps a list of values for each line number in a hash map and creates a line's list on its first
 * put, so lines with no values have no entry at all.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values by line number, several per line.
 */
public final class LineMultimap<V> {

    private final Map<Integer, List<V>> values = new HashMap<>();

    public static <V> LineMultimap<V> create() {
        return new LineMultimap<>();
    }

    public void put(int line, V value) {
        values.computeIfAbsent(line, key -> new ArrayList<>()).add(value);
    }

    public List<V> get(int line) {
        // A line with nothing put gets an immutable empty list, so adding to the result throws
        // instead of storing anything.
        return values.getOrDefault(line, Collections.emptyList());
    }

    public void removeAll(int line) {
        values.remove(line);
    }

    public void clear() {
        values.clear();
    }
}
