package bravarix;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.syntevo.q.gui.SplitPane;

/**
 * Shows the parts of the blame window that the view mode uses and hides the others: the blame
 * (with the line history while a line is selected), the blame with the origin view, the origin
 * candidates, or the log.
 */
public final class UpdateCoordinator {

    private final BlameModel model;
    private final SplitPane mainSplit;
    private final SplitPane originSplit;
    private final StackPanel paneStack;
    private final Control historyControl;
    private final Control originPaneControl;
    private final StackPanel viewStack;
    private final Composite logComposite;
    private final Control originsControl;
    private final InlineHelp originHelp;
    private final SelectionSync selectionSync;

    public UpdateCoordinator(BlameModel model, CommitTreeController commitTreeController, BlameTextView blameView, LineHistoryView lineHistoryView,
                             OriginView originView, CommitCompareView logPanel, OriginsPanel originsPanel, OriginPane originPane, SplitPane sashForm,
                             SplitPane mainSplit, SplitPane originSplit, StackPanel paneStack, Control historyControl, Control originPaneControl,
                             StackPanel viewStack, Composite logComposite, Control originsControl, InlineHelp originHelp, SelectionSync selectionSync) {
        this.model = model;
        this.mainSplit = mainSplit;
        this.originSplit = originSplit;
        this.paneStack = paneStack;
        this.historyControl = historyControl;
        this.originPaneControl = originPaneControl;
        this.viewStack = viewStack;
        this.logComposite = logComposite;
        this.originsControl = originsControl;
        this.originHelp = originHelp;
        this.selectionSync = selectionSync;
    }

    public void initialize() {
        selectionSync.update(model);
        update();
    }

    public void update() {
        ViewMode mode = model.getViewMode();
        boolean blame = mode == ViewMode.blame || mode == ViewMode.blameOrigin;
        viewStack.show(mode == ViewMode.origins ? originsControl : mode == ViewMode.log ? logComposite : mainSplit);
        paneStack.show(mode == ViewMode.blameOrigin || mode == ViewMode.origins ? originPaneControl : historyControl);
        if (blame) {
            mainSplit.setMaximizedControl(mode == ViewMode.blame ? originSplit : null);
            originHelp.getControl().setVisible(mode == ViewMode.blameOrigin);
            // The line history, the second part, shows while a line is selected.
            originSplit.getChildren()[1].setVisible(model.isLineHistoryVisible());
            // The parts shown again take their space at once.
            mainSplit.layout(true, true);
        }
    }
}
