package bravarix;

import org.eclipse.swt.widgets.Composite;

/**
 * The selected blame line in each version it had, newest first, with the blame gutter.
 */
public final class LineHistoryView extends BlameTextView {

    public static LineHistoryView create(Composite parent, BlameColors colors, ProgressService progress) {
        return new LineHistoryView(parent, colors);
    }

    private LineHistoryView(Composite parent, BlameColors colors) {
        super(parent, colors);
    }

    @Override
    public void update(BlameModel model) {
        setInput(model.getBlameTexts(), model.getBlameStates(), model.getBlameStates() != null ? BlameTable.of(model.getBlameStates(), null, 0) : null, null);
    }
}
