package bravarix;

/**
 * Moves the blame to the origin of the selected line: the version the chosen candidate points
 * to, at the line the match points to there.
 */
public final class DeepBlameAction extends Action {

    private final BlameModel model;

    public DeepBlameAction(BlameModel model) {
        this.model = model;
    }

    @Override
    protected void run() {
        CommitId target = model.getOriginBlameCommit();
        BlameRangeMerger match = model.getOriginMatch();
        if (target != null) {
            model.setBlameCommit(target, match != null ? match.getOther().getFocus() : model.getOriginSelection().getLine(), true);
        }
    }
}
