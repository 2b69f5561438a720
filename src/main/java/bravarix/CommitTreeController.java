/*
 * Lists the commits of the blame graph for the model's current position and turns a user selection
 * into a new blame position. createControl builds the renderer and list, hooks list changes to
 * navigate and the two blame events to refresh. Refresh reloads the items and selects the blamed
 * commit while the refreshing flag is set, so that selection is not taken as a user move. setBusy
 * and refresh do nothing while no list exists, and createFinder passes the list field as it is at
 * the call, so createControl comes first.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The commits of the navigated file, newest first; selecting one moves the blame to the file's
 * version there.
 */
public final class CommitTreeController {

    private final BlameModel model;
    private final EventBus events;
    private final DisplayOptions options;
    private final ErrorHandler errorHandler;
    private CommitListView list;
    /**
     * True only while refresh fills and selects the list, so navigate ignores the selection
     * changes that refresh itself causes.
     */
    private boolean refreshing;

    public CommitTreeController(BlameModel model, GitRepository repository, EventBus events, DisplayOptions options, TaskRunner taskRunner, ErrorHandler errorHandler) {
        this.model = model;
        this.events = events;
        this.options = options;
        this.errorHandler = errorHandler;
    }

    public Control createControl(Composite parent) {
        CommitListView.registerThemeColors(ThemeRegistry.getInstance());
        // Label and details are the node's message and author, and both casts require every node
        // shown to be a BaseNode.
        BaseCellRenderer renderer = new BaseCellRenderer(new GraphColors(), options) {
            @Override
            protected String getLabel(AbstractCommit node) {
                return ((BaseNode) node).getMessage();
            }

            @Override
            protected PersonStamp getDetails(AbstractCommit node) {
                return ((BaseNode) node).getAuthor();
            }
        };
        list = new CommitListView(parent, renderer);
        // The renderer gets the list's control here because that control exists only once the list
        // has been built.
        renderer.setControl(list.getControl());
        list.addChangeListener(this::navigate);
        // Either event triggers a full refresh, whatever changes it carries.
        events.addListener(changes -> refresh(), new String[]{"blame-progress-changed", "blame-position-changed"});
        return list.getControl();
    }

    /**
     * Finds the next commit whose message, author or id holds the query's terms, and selects it.
     */
    public Finder createFinder() {
        // The text matched joins message, author name (empty when there is no author) and id with
        // newlines, so each field is one line of it.
        return RefFinder.of(list, (item, query) -> {
            BaseNode node = (BaseNode) item;
            return query.matches(node.getMessage() + "\n" + (node.getAuthor() != null ? node.getAuthor().getName() : "") + "\n" + node.getSha());
        });
    }

    public void setBusy(boolean busy) {
        if (list != null) {
            // While busy the control shows the app-starting cursor, and null gives it back its
            // default cursor; before createControl the call does nothing.
            list.getControl().setCursor(busy ? list.getControl().getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
        }
    }

    /**
     * Shows the commits of the model's blame, with the blamed version selected.
     */
    private void refresh() {
        BlamePosition position = model.getBlamePosition();
        // Nothing to show before createControl, after the control is disposed, or while the model
        // has no blame position.
        if (list == null || list.getControl().isDisposed() || position == null) {
            return;
        }
        // The graph is fetched for the position's revision with the model's whitespace, move and
        // charset settings; when the cache returns null the list is emptied.
        BlameGraph graph = model.getBlameCache().getGraph(position.getRevision(), model.isIgnoreWhitespace(), model.isDetectMoves(), model.getEffectiveCharset());
        List<RefItem> items = graph != null ? new ArrayList<>(graph.getSortedUnits()) : new ArrayList<>();
        // The flag covers setItems as well as setSelection, and finally clears it even when
        // filling the list throws.
        refreshing = true;
        try {
            list.setItems(items);
            for (RefItem item : items) {
                // Each item is cast to BlameCommit, and every item whose location equals the
                // blamed commit is selected.
                if (((BlameCommit) item).getLocation().equals(position.getCommitId())) {
                    list.setSelection(true, item);
                }
            }
        } finally {
            refreshing = false;
        }
    }

    private void navigate() {
        BlameCommit commit = (BlameCommit) list.getSelectedItem();
        BlamePosition position = model.getBlamePosition();
        // Returns during refresh, with nothing selected, with no position, or when the selection
        // is already the blamed commit, so the same version is not blamed again.
        if (refreshing || commit == null || position == null || commit.getLocation().equals(position.getCommitId())) {
            return;
        }
        try {
            // A failure goes to the error handler rather than out of the list's change listener.
            model.setBlameCommit(commit.getLocation(), null, true);
        } catch (RuntimeException e) {
            errorHandler.handle(e);
        }
    }
}
