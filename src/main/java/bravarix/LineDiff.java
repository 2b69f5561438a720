/*
 * Turns two line sequences into ordered hunks. edits runs JGit's histogram diff with a comparator
 * that compares lines by their LineKey. compute then maps each resulting edit to a DiffHunk,
 * taking the kind from the edit type and converting the bounds to inclusive ends.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.DiffAlgorithm;
import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;

/**
 * Diffs two line sequences by their keys with JGit's histogram diff.
 */
public final class LineDiff {

    /**
     * hash delegates to LineKey.hashCode, so equal keys always give equal hashes, which the
     * histogram diff depends on when it buckets lines.
     */
    private static final org.eclipse.jgit.diff.SequenceComparator<LineSequence> BY_KEY = new org.eclipse.jgit.diff.SequenceComparator<LineSequence>() {
        @Override
        public boolean equals(LineSequence a, int ai, LineSequence b, int bi) {
            return a.getLine(ai).equals(b.getLine(bi));
        }

        @Override
        public int hash(LineSequence seq, int index) {
            return seq.getLine(index).hashCode();
        }
    };

    private LineDiff() {
    }

    static EditList edits(LineSequence origin, LineSequence target) {
        return DiffAlgorithm.getAlgorithm(DiffAlgorithm.SupportedAlgorithm.HISTOGRAM).diff(BY_KEY, origin, target);
    }

    /**
     * The hunks in order, each "added", "removed" or "different".
     */
    public static List<DiffHunk> compute(LineSequence origin, LineSequence target) {
        List<DiffHunk> hunks = new ArrayList<>();
        for (Edit edit : edits(origin, target)) {
            String kind = edit.getType() == Edit.Type.INSERT ? "added" : edit.getType() == Edit.Type.DELETE ? "removed" : "different";
            // JGit ends are exclusive, so subtracting one makes them inclusive. An insert at A
            // index 3 (begin 3, end 3) becomes 3..2, an empty side ending one before it begins.
            hunks.add(new DiffHunk(kind, edit.getBeginA(), edit.getEndA() - 1, edit.getBeginB(), edit.getEndB() - 1));
        }
        return hunks;
    }
}
