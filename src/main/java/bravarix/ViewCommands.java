/*
 * Builds two vertical flat toolbars whose buttons run plain lambdas. The blame toolbar flips the
 * window's line number, change highlight and layout flags. The origin toolbar steps through the
 * origin candidates or flips origin highlighting.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The toolbars of the blame and origin views.
 */
public final class ViewCommands {

    private final Action shortcutsAction;
    private final ActionFactory actionFactory;
    private final CandidateFinder candidateFinder;
    private final BlameWindow view;

    public ViewCommands(Action shortcutsAction, ActionFactory actionFactory, ActionContext actionContext, BlameTextView blameView, OriginView originView,
                        CandidateFinder candidateFinder, BlameWindow view, AppContext context) {
        this.shortcutsAction = shortcutsAction;
        this.actionFactory = actionFactory;
        this.candidateFinder = candidateFinder;
        this.view = view;
    }

    /**
     * Wraps a Runnable in an Action with its label, so each button needs no class of its own.
     */
    private static Action action(String text, Runnable run) {
        Action action = new Action() {
            @Override
            protected void run() {
                run.run();
            }
        };
        action.setText(text);
        return action;
    }

    private void add(ToolBar toolBar, Action action) {
        actionFactory.addTo(toolBar, action);
    }

    public Control createBlameToolbar(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.VERTICAL);
        // Each toggle reads the current flag and sets its opposite, so every click flips it; the
        // buttons keep no state of their own.
        add(toolBar, action("Line Numbers", () -> view.setShowLineNumbers(!view.isShowLineNumbers())));
        add(toolBar, action("Highlight Changes", () -> view.setHighlightBlameChanges(!view.isHighlightBlameChanges())));
        add(toolBar, action("Side by Side", () -> view.setHorizontalLayout(!view.isHorizontalLayout())));
        // The shortcuts button is optional and goes last, only when an action was given.
        if (shortcutsAction != null) {
            add(toolBar, shortcutsAction);
        }
        return toolBar;
    }

    public Control createOriginToolbar(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.VERTICAL);
        // -1 and 1 ask the candidate finder for the previous and the next candidate.
        add(toolBar, action("Previous Candidate", () -> candidateFinder.selectCandidate(-1)));
        add(toolBar, action("Next Candidate", () -> candidateFinder.selectCandidate(1)));
        add(toolBar, action("Highlight Origin", () -> view.setHighlightOriginChanges(!view.isHighlightOriginChanges())));
        return toolBar;
    }
}
