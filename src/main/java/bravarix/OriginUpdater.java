package bravarix;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.widgets.Display;

/**
 * Finds the origin candidates of the selected blame line in the background once the blame is
 * complete, and hands them to the model: the line's creation or in-place match, and each block
 * that the commit which made the line's block removed or replaced with text like it.
 */
public final class OriginUpdater {

    private final BlameModel model;
    private final TaskRunner taskRunner;
    private final ErrorHandler errorHandler;
    private BlameSelection searching;

    public OriginUpdater(BlameModel model, GitRepository repository, TaskRunner taskRunner, OriginView originView, ErrorHandler errorHandler) {
        this.model = model;
        this.taskRunner = taskRunner;
        this.errorHandler = errorHandler;
    }

    public void update() {
        BlameSelection line = model.getBlameLine();
        BlameResult result = model.getBlameResult();
        BlameLineList lines = model.getBlameLines();
        if (line.getLine() == null || result == null || lines == null || !result.isFrozen() || line.equals(model.getOriginTarget()) || line.equals(searching)) {
            return;
        }
        searching = line;
        Display display = Display.getCurrent();
        taskRunner.run(() -> {
            try {
                List<OriginCandidate> candidates;
                synchronized (result) {
                    candidates = CandidateFinder.findCandidates(result, lines, line.getLine());
                    if (!candidates.isEmpty()) {
                        findSimilar(result, lines.get(line.getLine()).getCommitId(), lines, candidates.get(0).getMatch().getRange(), candidates,
                                count -> display.asyncExec(() -> {
                                    if (line.equals(model.getBlameLine())) {
                                        model.setOriginProgress(count);
                                    }
                                }));
                    }
                }
                List<CommitFile> files = new ArrayList<>();
                candidates.forEach(candidate -> {
                    if (!files.contains(candidate.getFile())) {
                        files.add(candidate.getFile());
                    }
                });
                CommitId origin = candidates.isEmpty() ? null : candidates.get(0).getMatch().getOther().getCommitId();
                display.asyncExec(() -> {
                    if (line.equals(searching)) {
                        searching = null;
                    }
                    // A result for a line the user has left is dropped.
                    if (line.equals(model.getBlameLine())) {
                        model.setOriginMatches(line, origin, candidates, files, new OriginResult());
                    }
                });
            } catch (Exception e) {
                display.asyncExec(() -> {
                    if (line.equals(searching)) {
                        searching = null;
                    }
                    errorHandler.handle(e);
                });
            }
        });
    }

    /**
     * Diffs the version of the commit that made the block against each version it was made from
     * (each hunk counted to progress); every block it removed or replaced whose text is like the
     * block's (scored 0 to 1, 1 for equal text; 0.5 or more) becomes a similarity candidate.
     */
    private static void findSimilar(BlameResult result, CommitId commit, BlameLineList lines, BlameRange block, List<OriginCandidate> candidates, IntConsumer progress) throws DiffException {
        BlameLineList version = result.requireNode(commit);
        List<BlameLineList> parents = new ArrayList<>(version.mergeParents);
        parents.add(0, version.getAncestor(true));
        String text = text(lines, block.getStart(), block.getEnd(), result.getCharset());
        int count = 0;
        for (BlameLineList parent : parents) {
            if (parent == null) {
                continue;
            }
            CommitId parentId = parent.getCommitId();
            List<DiffHunk> hunks = LineDiff.compute(CandidateFinder.keys(parent), CandidateFinder.keys(version));
            // The file of the line's own candidate is listed once.
            CommitFile file = candidates.get(0).getFile().getCommitId().equals(parentId) ? candidates.get(0).getFile()
                    : new CommitFile(parentId.getPath(), parentId, commit, FileChangeType.MODIFICATION, new LinesMatch(parentId, hunks));
            for (DiffHunk hunk : hunks) {
                String old = text(parent, hunk.getOriginStart(), hunk.getOriginEnd(), result.getCharset());
                int common = 0;
                for (DiffHunk run : new DiffAlgorithm(null, null, false).diff(text, old, DiffMonitor.DUMMY)) {
                    common += run.getNewCount();
                }
                double score = 2.0 * common / (text.length() + old.length());
                if (score >= 0.5) {
                    candidates.add(new OriginCandidate(file, new RangeMatch(MatchType.SIMILARITY,
                            new BlameRange(commit.getPath(), commit.getCommit(), block.getStart(), block.getEnd(), block.getFocus()),
                            new BlameRange(parentId.getPath(), parentId.getCommit(), hunk.getOriginStart(), hunk.getOriginEnd(), hunk.getOriginStart()),
                            null, false, score)));
                }
                progress.accept(++count);
            }
        }
    }

    private static String text(BlameLineList lines, int start, int end, Charset charset) {
        StringBuilder text = new StringBuilder();
        for (int i = start; i <= end; i++) {
            text.append(lines.get(i).getText(charset));
        }
        return text.toString();
    }
}
