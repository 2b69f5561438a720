package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Tells listeners about named changes. A listener is called once per post that names one of the
 * events it listens to, with all the events of that post.
 */
public final class EventBus {

    private final List<Object[]> listeners = new ArrayList<>();

    public void addListener(Consumer<Set<String>> listener, String[] events) {
        listeners.add(new Object[]{listener, Set.of(events)});
    }

    @SuppressWarnings("unchecked")
    public void post(String event, String... events) {
        Set<String> changes = new LinkedHashSet<>();
        changes.add(event);
        changes.addAll(Arrays.asList(events));
        Set<String> posted = Collections.unmodifiableSet(changes);
        for (Object[] entry : new ArrayList<>(listeners)) {
            if (!Collections.disjoint((Set<String>) entry[1], posted)) {
                ((Consumer<Set<String>>) entry[0]).accept(posted);
            }
        }
    }
}
