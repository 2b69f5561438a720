/*
 * Keeps a commit key and its parents for a file version together with a mutable match state. It
 * stamps the entry from a static counter shared by all instances, on construction and on each
 * state change.
 */
package bravarix;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SerialEntry {

    /**
     * Incremented before use, so the first serial handed out is 1.
     */
    private static long sequence = 0;

    private final FileVersion owner;
    private final CommitRef key;
    private final List parents;

    private RangeMatch state;
    private long serial;

    public SerialEntry(@NotNull FileVersion owner, @NotNull CommitRef key, @NotNull List parents) {
        this.owner = owner;
        this.key = key;
        this.parents = parents;

        this.serial = ++sequence;
    }

    public @NotNull FileVersion getOwner() {
        return owner;
    }

    public @NotNull CommitRef getKey() {
        return key;
    }

    public @NotNull List getParents() {
        return Collections.unmodifiableList(parents);
    }

    public RangeMatch getState() {
        return state;
    }

    /**
     * Sets `state` applying an incremented serial.
     */
    public void setState(RangeMatch state) {
        // The check compares by reference, so setting the same object again keeps the serial.
        // Example: two new entries get 1 and 2, and a new state on the first sets its serial to 3.
        if (this.state == state) {
            return;
        }

        this.state = state;
        this.serial = ++sequence;
    }

    /**
     * A global `state` change serial.
     */
    public long getSerial() {
        return serial;
    }

}
