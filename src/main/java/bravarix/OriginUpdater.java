package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the origin candidates of the selected blame line once the blame is complete, and hands
 * them to the model.
 */
public final class OriginUpdater {

    private final BlameModel model;

    public OriginUpdater(BlameModel model, GitRepository repository, TaskRunner taskRunner, OriginView originView, ErrorHandler errorHandler) {
        this.model = model;
    }

    public void update() {
        BlameSelection line = model.getBlameLine();
        BlameOptions result = model.getBlameFile();
        BlameLineList lines = model.getBlameLines();
        if (line.getLine() == null || result == null || lines == null || !result.isFrozen() || line.equals(model.getOriginTarget())) {
            return;
        }
        List<OriginCandidate> candidates;
        synchronized (result) {
            candidates = NavigationHistory.findCandidates(result, lines, line.getLine());
        }
        List<CommitFile> files = new ArrayList<>();
        candidates.forEach(candidate -> files.add(candidate.getFile()));
        CommitId origin = candidates.isEmpty() ? null : candidates.get(0).getMatch().getOther().getCommitId();
        model.setOriginMatches(line, origin, candidates, files, new OriginResult());
    }
}
