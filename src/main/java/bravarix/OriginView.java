/*
 * Shows the origin file a model holds: a header with path, formatted commit and, optionally, the
 * author date, above the lines in a read-only styled text. Each update replaces the whole text and
 * then walks the model's origin marks. Each mark names a line and may add a change-kind background
 * (only while highlighting is on), bold for the whole line when it has rename info, and character
 * spans in the selection color. The setters only store flags, which take effect on the next
 * update.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The file the chosen origin candidate points to, with its origin marks: lines the next version
 * changed, the lines of the match, and the characters that match the blamed lines.
 */
public final class OriginView {

    private final Composite control;
    private final Label header;
    private final StyledText text;
    private final BlameColors colors;
    private boolean showDates;
    private boolean highlightOrigin;

    public OriginView(Composite parent, BlameColors colors, ProgressService progress) {
        this.colors = colors;
        control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout());
        header = new Label(control, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text = new StyledText(control, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public Control getControl() {
        return control;
    }

    /**
     * The view keeps its own scroll position whatever the policy.
     */
    public void setScrollPolicy(ScrollPolicy scrollPolicy) {
    }

    public void setHelpRegistry(HelpRegistry registry) {
        registry.register(text);
    }

    /**
     * Whether the header gives the date of the shown version.
     */
    public void setShowDates(boolean showDates) {
        this.showDates = showDates;
    }

    /**
     * Whether the lines the next version changed are highlighted; the match is marked always.
     */
    public void setHighlightOrigin(boolean highlightOrigin) {
        this.highlightOrigin = highlightOrigin;
    }

    /**
     * Shows the model's origin contents.
     */
    public void update(BlameModel model, BlameTextView blameView) {
        CompareContents contents = model.getOriginContents();
        SerialEntry marks = model.getOriginView();
        List<String> lines = contents != null ? contents.getLines() : null;
        // With no contents or no lines, the header and text are cleared and no marks are applied.
        if (lines == null) {
            header.setText("");
            text.setText("");
            return;
        }
        FileVersion version = contents.getVersion();
        // Empty unless dates are on and the commit has an author date; then the formatted date in
        // parentheses is appended to the header.
        String date = showDates && version.getCommit().getAuthorDate() != null ? " (" + new DateSettings().getDateFormat().format(version.getCommit().getAuthorDate()) + ")" : "";
        header.setText(version.getCommitId().getPath() + " at " + CommitIdFormatter.format(version.getCommitId().getCommit()) + date);
        // The whole text is replaced on each update, and the marks below are laid on again from
        // the model.
        text.setText(String.join("\n", lines));
        List<FileChange> changes = marks != null ? marks.getParents() : null;
        if (changes != null) {
            for (FileChange change : changes) {
                // The mark's index is a 0-based line of the shown text, as StyledText counts
                // lines.
                int line = change.getIndex();
                if (highlightOrigin) {
                    // A change kind other than added, removed or modified yields null, which
                    // leaves the default background.
                    text.setLineBackground(line, 1, backgroundOf(change.getContentChange()));
                }
                int start = text.getOffsetAtLine(line);
                if (change.getRenameInfo() != null) {
                    // A mark with rename info bolds its whole line, from the line's offset for the
                    // line's length.
                    text.setStyleRange(new StyleRange(start, lines.get(line).length(), null, null, SWT.BOLD));
                }
                if (change.getSpans() != null) {
                    for (Span span : change.getSpans()) {
                        // Span ends are inclusive and clipped to the line's last character; e.g.
                        // span 3..40 on a 10-character line becomes 3..9, length 7. A span
                        // starting past the line's end is skipped.
                        int end = Math.min(span.getEnd(), lines.get(line).length() - 1);
                        if (end >= span.getStart()) {
                            StyleRange range = new StyleRange(start + span.getStart(), end - span.getStart() + 1, null, colors.getSelectionBackground());
                            text.setStyleRange(range);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a change kind to its configured color; any other kind, including null, gets null.
     */
    private Color backgroundOf(ChangeKind change) {
        if (change == ChangeKind.added) {
            return colors.getAdded();
        } else if (change == ChangeKind.removed) {
            return colors.getRemoved();
        } else if (change == ChangeKind.modified) {
            return colors.getModified();
        }
        return null;
    }
}
