package bravarix;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;

/**
 * Keeps the blame text in step with the origin: the rows of the origin match are marked, and
 * going deeper is possible only when there is an origin to go to. The blame text gets the
 * palette's font.
 */
public final class SelectionSync {

    private final DeepBlameAction deepBlameAction;
    private final StyledText text;
    private final BlameColors colors;

    public SelectionSync(DeepBlameAction deepBlameAction, Composite composite, StyledText text, BlameColors colors, FontData[] font,
                         ProgressService progressService, HelpRegistries helpRegistries) {
        this.deepBlameAction = deepBlameAction;
        this.text = text;
        this.colors = colors;
        Font textFont = new Font(composite.getDisplay(), font);
        text.setFont(textFont);
        composite.addDisposeListener(event -> textFont.dispose());
    }

    public void update(BlameModel model) {
        deepBlameAction.setEnabled(model.getOriginBlameCommit() != null);
        List<BlameRow> rows = model.getBlameRows();
        if (rows == null || text.isDisposed()) {
            return;
        }
        for (int i = 0; i < rows.size() && i < text.getLineCount(); i++) {
            if (rows.get(i).getMatch() != null) {
                text.setLineBackground(i, 1, colors.getSelectionBackground());
            }
        }
    }
}
