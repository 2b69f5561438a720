/*
 * Orders history nodes by ascending sequence number through one shared instance; HistoryEmitter
 * uses it to keep its queue in arrival order.
 */
package bravarix;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

class SequenceComparator implements Comparator<HistoryNode>  {

    @NotNull
    public static final SequenceComparator INSTANCE = new SequenceComparator();

    private SequenceComparator() {
    }

    public int compareSequence(HistoryNode a, HistoryNode b) {
        return Comparisons.compare(a.sequence, b.sequence);
    }

    @Override
    public int compare(HistoryNode o1, HistoryNode o2) {
        return compareSequence(o1, o2);
    }

}
