/*
 * Singleton ordering for RefName values: first by whether each is a local branch, then by short
 * name, both through Comparisons.compare. compare casts its arguments, so a non-RefName fails with
 * ClassCastException.
 */
package bravarix;

import java.util.Comparator;

public class RefNameComparator implements Comparator {
    public static final Comparator INSTANCE = new RefNameComparator();

    private RefNameComparator() {
    }

    public int compareRefs(RefName left, RefName right) {
        int c = Comparisons.compare(left.isBranch(), right.isBranch());
        return c != 0 ? c : Comparisons.compare(left.getShortName(), right.getShortName());
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareRefs((RefName) o1, (RefName) o2);
    }
}
