/*
 * Immutable pair of arbitrary objects. It works as a map key because equals and hashCode both use
 * both values, and toString prints "(first, second)".
 */
package bravarix;

import java.util.Objects;

/**
 * A pair of values, equal when both values are equal.
 */
public final class MatchTuple {

    private final Object first;
    private final Object second;

    public MatchTuple(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets either value be null, so (null, x) equals another (null, x).
        return o instanceof MatchTuple && Objects.equals(first, ((MatchTuple) o).first) && Objects.equals(second, ((MatchTuple) o).second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
