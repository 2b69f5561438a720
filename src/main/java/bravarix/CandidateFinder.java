package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the origin candidates of a blamed line, and moves through the candidates the model
 * holds.
 */
public final class CandidateFinder {

    private final BlameModel model;

    public CandidateFinder(BlameModel model, BlameCache cache, DisplayOptions options) {
        this.model = model;
    }

    /**
     * The candidate of the line: where it was created, else where it stood before, traced back
     * through the versions that kept it; empty while the blame is not complete.
     */
    static List<OriginCandidate> findCandidates(BlameResult result, BlameLineList lines, int line) {
        List<OriginCandidate> candidates = new ArrayList<>();
        MatchTuple tuple = LinesMatchFactory.createLinesMatch(lines.get(line), lines.getVersion(), result, true, true);
        RangeMatch match = (RangeMatch) tuple.getFirst();
        if (match != null) {
            CommitId other = match.getOther().getCommitId();
            CommitId next = match.getRange().getCommitId();
            candidates.add(new OriginCandidate(new CommitFile(other.getPath(), other, next, FileChangeType.MODIFICATION,
                    new LinesMatch(other, LineDiff.compute(keys(result.requireNode(other)), keys(result.requireNode(next))))), match));
        }
        return candidates;
    }

    static LineSequence keys(BlameLineList lines) {
        MutableLineSequence keys = new MutableLineSequence();
        lines.getLines().forEach(line -> keys.add(line.getSequenceKey()));
        return keys;
    }

    /**
     * Selects the candidate delta places from the selected one, wrapping around, and shows the
     * candidates again after a candidate file.
     */
    public void selectCandidate(int delta) {
        model.setOriginMode(OriginMode.candidate);
        List<OriginCandidate> candidates = model.getOriginCandidates();
        if (candidates != null && !candidates.isEmpty()) {
            int index = Math.max(0, candidates.indexOf(model.getOriginCandidate()));
            model.setOriginCandidate(candidates.get(Math.floorMod(index + delta, candidates.size())));
        }
    }
}
