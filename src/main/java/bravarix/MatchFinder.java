package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;

/**
 * Aligns two sequences: the blocks of lines that correspond, in order and covering both, each a
 * run of equal lines or a block the diff changed (one side of it may be empty).
 */
public final class MatchFinder {

    private MatchFinder() {
    }

    public static List<MatchRange> findMatches(LineSequence a, LineSequence b) {
        List<MatchRange> matches = new ArrayList<>();
        int ia = 0;
        int ib = 0;
        for (Edit edit : LineDiff.edits(a, b)) {
            if (edit.getBeginA() > ia) {
                matches.add(new MatchRange(ia, edit.getBeginA() - 1, ib, edit.getBeginB() - 1));
            }
            matches.add(new MatchRange(edit.getBeginA(), edit.getEndA() - 1, edit.getBeginB(), edit.getEndB() - 1));
            ia = edit.getEndA();
            ib = edit.getEndB();
        }
        if (ia < a.size() || ib < b.size()) {
            matches.add(new MatchRange(ia, a.size() - 1, ib, b.size() - 1));
        }
        return matches;
    }
}
