package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> List<T> sorted(Collection<T> items, Comparator<? super T> comparator) {
        List<T> list = new ArrayList<>(items);
        list.sort(comparator);
        return list;
    }

    public static <T> void removeAll(List<T> list, T element) {
        list.removeIf(element::equals);
    }

    /**
     * Reverses the given list in place and returns it.
     */
    public static <T> List<T> reversed(List<T> list) {
        Collections.reverse(list);
        return list;
    }

    /**
     * Inserts item after the elements that sort before or equal to it; with unique set, an item
     * equal to an element already there is not inserted.
     */
    public static <T> void insertSorted(List<T> list, T item, Comparator<? super T> comparator, boolean unique) {
        int index = Collections.binarySearch(list, item, comparator);
        if (index >= 0) {
            if (unique) {
                return;
            }
            while (index < list.size() && comparator.compare(list.get(index), item) == 0) {
                index++;
            }
        } else {
            index = -index - 1;
        }
        list.add(index, item);
    }
}
