package bravarix;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Orders nodes by ascending visit sequence; one shared instance.
 */
class SequenceComparator implements Comparator<CommitNode5>  {

    @NotNull
    public static final SequenceComparator INSTANCE = new SequenceComparator();

    private SequenceComparator() {
    }

    public int compareSequence(CommitNode5 a, CommitNode5 b) {
        return Comparisons.compare(a.sequence, b.sequence);
    }

    @Override
    public int compare(CommitNode5 o1, CommitNode5 o2) {
        return compareSequence(o1, o2);
    }

}
