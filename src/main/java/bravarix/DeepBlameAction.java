package bravarix;

import org.eclipse.swt.widgets.Display;

/**
 * Moves the blame to the origin of the selected line: the version the chosen candidate points
 * to, at the line the match points to there. Investigates the origins instead where the button
 * says so.
 */
public final class DeepBlameAction extends Action {

    private final BlameModel model;

    public DeepBlameAction(BlameModel model) {
        this.model = model;
    }

    @Override
    protected void run() {
        // Where the origin is not certain in the Blame perspective, the button reads "Investigate
        // origins": it shows Blame+Origins, where the candidates are (once the press is over, so
        // the button's label follows).
        if (model.getOriginConfidence() != Confidence.high && model.getViewMode() == ViewMode.blame) {
            Display.getCurrent().asyncExec(() -> model.setViewMode(ViewMode.blameOrigin));
            return;
        }
        CommitId target = model.getOriginBlameCommit();
        RangeMatch match = model.getOriginMatch();
        if (target != null) {
            model.setBlameCommit(target, match != null ? match.getOther().getFocus() : model.getOriginSelection().getLine(), true);
        }
    }
}
