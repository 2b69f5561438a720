/*
 * Maps commits to the ref names at them.
 */
package bravarix;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The ref names at each commit; a commit without refs has the empty set.
 */
public final class RefSet {

    private final Map<CommitRef, Set<RefName>> refs = new HashMap<>();

    @NotNull
    public static RefSet create() {
        return new RefSet();
    }

    private RefSet() {
    }

    public void add(@NotNull CommitRef id, @NotNull RefName ref) {
        // Keeps a commit's names in insertion order and drops duplicates.
        refs.computeIfAbsent(id, key -> new LinkedHashSet<>()).add(ref);
    }

    public void put(@NotNull CommitRef id, @NotNull Set<RefName> names) {
        // Replaces the commit's whole set with the caller's set as given.
        refs.put(id, names);
    }

    @NotNull
    public Set<RefName> get(Object id) {
        Set<RefName> names = refs.get(id);
        return names != null ? names : Collections.emptySet();
    }

    @NotNull
    public Set<CommitRef> keySet() {
        // The map's live key view.
        return refs.keySet();
    }
}
