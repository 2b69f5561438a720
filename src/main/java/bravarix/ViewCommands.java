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
    private final ActionContext actionContext;
    private final NavigationHistory navigationHistory;
    private final BlameView3 view;

    public ViewCommands(Action shortcutsAction, ActionFactory actionFactory, ActionContext actionContext, BlameView2 blameView, OriginView originView,
                        NavigationHistory navigationHistory, BlameView3 view, AppContext context) {
        this.shortcutsAction = shortcutsAction;
        this.actionFactory = actionFactory;
        this.actionContext = actionContext;
        this.navigationHistory = navigationHistory;
        this.view = view;
    }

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

    private void add(ToolBar toolBar, String id, Action action) {
        actionContext.register(id, action);
        actionFactory.addTo(toolBar, action);
    }

    public Control createBlameToolbar(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.VERTICAL);
        add(toolBar, "blame.lineNumbers", action("Line Numbers", () -> view.setShowLineNumbers(!view.isShowLineNumbers())));
        add(toolBar, "blame.highlightChanges", action("Highlight Changes", () -> view.setHighlightBlameChanges(!view.isHighlightBlameChanges())));
        add(toolBar, "blame.horizontal", action("Side by Side", () -> view.setHorizontalLayout(!view.isHorizontalLayout())));
        if (shortcutsAction != null) {
            add(toolBar, "shortcuts", shortcutsAction);
        }
        return toolBar;
    }

    public Control createOriginToolbar(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.VERTICAL);
        add(toolBar, "origin.previous", action("Previous Candidate", () -> navigationHistory.selectCandidate(-1)));
        add(toolBar, "origin.next", action("Next Candidate", () -> navigationHistory.selectCandidate(1)));
        add(toolBar, "origin.highlight", action("Highlight Origin", () -> view.setHighlightOriginChanges(!view.isHighlightOriginChanges())));
        return toolBar;
    }
}
