/*
 * Lays out a header label that spans both grid columns, over a gutter on the left and a LineViewer
 * text on the right. update reads a BlameModel and goes through setInput, which stores the texts,
 * rows and table, keeps the scroll position, moves the caret, then reapplies change highlights and
 * rebuilds the gutter. Text lines and rows share indices one to one. Caret moves are reported to
 * the layout listener, and both context menus act on the commits of the selected text lines.
 */
package bravarix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.syntevo.common.gui.MenuBuilder;
import com.syntevo.q.gui.SelectionListener;

/**
 * The text of a blamed file with the blame gutter beside it, under a header.
 */
public class BlameTextView {

    private final Composite control;
    private final Label header;
    private final LineViewer viewer;
    private final Gutter gutter;
    private final BlameColors colors;
    /**
     * With CARET, setInput scrolls the caret line into view; any other policy leaves the scroll
     * position alone.
     */
    private ScrollPolicy scrollPolicy = ScrollPolicy.CARET;
    private boolean highlightChanges;
    private LayoutChangeListener layoutChangeListener;
    /**
     * Last input: starts empty with an empty table, so updateRows never hands the gutter a null
     * table.
     */
    private List<String> texts = new ArrayList<>();
    private List<BlameRow> rows = new ArrayList<>();
    private BlameTable table = BlameTable.empty();

    /**
     * Draws with this view's colors; the gutter's entries are BlameRow objects and are cast
     * directly.
     */
    private final class Gutter extends BlameGutter {
        Gutter(Composite parent, LineViewer viewer) {
            super(parent, viewer);
        }

        @Override
        protected GutterColors getColors() {
            // A new GutterColors is made on each call from the current background and shaded
            // background.
            return new GutterColors(colors.getBackground(), colors.getShadedBackground());
        }

        @Override
        protected BlameRow toRow(Object entry) {
            return (BlameRow) entry;
        }
    }

    public static BlameTextView create(Composite parent, BlameColors colors, DisplayOptions options, ProgressService progress) {
        return new BlameTextView(parent, colors);
    }

    BlameTextView(Composite parent, BlameColors colors) {
        this.colors = colors;
        control = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 0;
        control.setLayout(layout);
        header = new Label(control, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        viewer = new LineViewer(control);
        gutter = new Gutter(control, viewer);
        gutter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        // The gutter is created after the viewer; moveAbove puts it first among the children, so
        // the grid places it in the left column.
        gutter.moveAbove(viewer.getControl());
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        StyledText text = viewer.getControl();
        // Every repaint of the text also redraws the gutter, keeping its rows level with the
        // scrolled text.
        text.addPaintListener(event -> gutter.redraw());
        text.addCaretListener(event -> {
            if (layoutChangeListener != null) {
                // Passes the row count and the header height, 0 while the header is hidden.
                layoutChangeListener.layoutChanged(rows.size(), header.getVisible() ? header.getSize().y : 0);
            }
        });
    }

    public Control getControl() {
        return control;
    }

    public StyledText getStyledText() {
        return viewer.getControl();
    }

    /**
     * The control whose selection the copy commands take.
     */
    public Control getSelectionProvider() {
        return viewer.getControl();
    }

    public void setScrollPolicy(ScrollPolicy scrollPolicy) {
        this.scrollPolicy = scrollPolicy;
    }

    public void setHelpRegistry(HelpRegistry registry) {
        registry.register(viewer.getControl());
    }

    public void setShowHeader(boolean showHeader) {
        header.setVisible(showHeader);
        ((GridData) header.getLayoutData()).exclude = !showHeader;
        control.layout();
    }

    /**
     * Line numbers after the blame columns, or no line numbers.
     */
    public void setShowLineNumbers(boolean showLineNumbers) {
        // Boolean.FALSE shows line numbers and null hides them; the rows are then rebuilt so the
        // gutter is measured again.
        gutter.setLineNumbers(showLineNumbers ? Boolean.FALSE : null);
        updateRows();
    }

    /**
     * Highlights the lines the shown version changed.
     */
    public void setHighlightChanges(boolean highlight) {
        this.highlightChanges = highlight;
        applyChangeHighlight();
    }

    /**
     * Told the link target, a HitRegion, of a clicked commit label or marker.
     */
    public void setSelectionListener(SelectionListener listener) {
        gutter.addHyperlinkListener(listener::selected);
    }

    public void setContextMenuCallback(TreeCallback callback) {
        installMenu(viewer.getControl(), callback);
    }

    public void setHeaderMenuCallback(TreeCallback callback) {
        installMenu(header, callback);
    }

    public void setLayoutChangeListener(LayoutChangeListener listener) {
        this.layoutChangeListener = listener;
    }

    public void update(BlameModel model) {
        BlameTable blameTable = model.getBlameTable();
        BlameLineList lines = model.getBlameLines();
        // The header reads the path, " at " and the formatted commit of the shown lines; it is
        // empty when the model has no lines.
        header.setText(lines != null ? lines.getCommitId().getPath() + " at " + CommitIdFormatter.format(lines.getCommitId().getCommit()) : "");
        // The model's author and date flags are applied to the table through showing; a null table
        // becomes the empty table in setInput.
        setInput(model.getLineTexts(), model.getBlameRows(), blameTable != null ? blameTable.showing(model.isShowAuthor(), model.isShowDate()) : null,
                model.getBlameLine().getLine());
    }

    void setInput(List<String> newTexts, List<BlameRow> newRows, BlameTable newTable, Integer line) {
        // Null inputs become empty lists, so the code below never checks for null.
        List<String> shownTexts = newTexts != null ? newTexts : new ArrayList<>();
        List<BlameRow> shownRows = newRows != null ? newRows : new ArrayList<>();
        StyledText text = viewer.getControl();
        // Only changed text reloads the viewer; the top line index is saved and restored so the
        // view does not jump. Unchanged text takes the three-argument call with false.
        if (!shownTexts.equals(texts)) {
            int top = text.getTopIndex();
            viewer.setInput(shownTexts, shownRows);
            text.setTopIndex(top);
        } else {
            viewer.setInput(shownTexts, shownRows, false);
        }
        texts = shownTexts;
        rows = shownRows;
        table = newTable != null ? newTable : BlameTable.empty();
        // A tab size of 0, as in the empty table, keeps the current tab setting.
        if (table.getTabSize() > 0) {
            text.setTabs(table.getTabSize());
        }
        if (line != null && line < text.getLineCount()) {
            text.setCaretOffset(text.getOffsetAtLine(line));
            if (scrollPolicy == ScrollPolicy.CARET) {
                text.showSelection();
            }
        }
        applyChangeHighlight();
        updateRows();
    }

    /**
     * Order matters: the gutter gets rows and table, measures itself, the composite lays out so
     * the new width applies, then the gutter repaints.
     */
    public void updateRows() {
        gutter.setRows(rows, table);
        gutter.measure();
        control.layout(true);
        gutter.redraw();
    }

    /**
     * True whenever rows are loaded; the text selection does not count.
     */
    public boolean hasSelection() {
        return !rows.isEmpty();
    }

    public int getCaretLine() {
        StyledText text = viewer.getControl();
        return text.getLineAtOffset(text.getCaretOffset());
    }

    /**
     * Text lines are blame lines one to one.
     */
    public int getLineIndex(int textLine) {
        return textLine;
    }

    public int getLineCount() {
        return rows.size();
    }

    private void applyChangeHighlight() {
        StyledText text = viewer.getControl();
        // Stops at the shorter of rows and text lines; a null background clears the line when
        // highlighting is off or the row is not added.
        for (int i = 0; i < rows.size() && i < text.getLineCount(); i++) {
            text.setLineBackground(i, 1, highlightChanges && rows.get(i).isAdded() ? colors.getAdded() : null);
        }
    }

    /**
     * The commits of the selected lines, or of the caret line.
     */
    private List<CommitInfo> selectedCommits() {
        StyledText text = viewer.getControl();
        Point selection = text.getSelection();
        // selection.y - 1 leaves out a selection that ends at the start of the next line, and max
        // keeps an empty selection on the caret line: offsets 10..10 give first and last both on
        // the caret's line.
        int first = text.getLineAtOffset(selection.x);
        int last = text.getLineAtOffset(Math.max(selection.x, selection.y - 1));
        Set<CommitInfo> commits = new LinkedHashSet<>();
        // Lines past the last row are skipped, null commits are left out, and each commit appears
        // once in first-seen order.
        for (int i = first; i <= last && i < rows.size(); i++) {
            if (rows.get(i).getCommit() != null) {
                commits.add(rows.get(i).getCommit());
            }
        }
        return new ArrayList<>(commits);
    }

    private void installMenu(Control target, TreeCallback callback) {
        // The menu is rebuilt on every MenuDetect, so it reflects the selection at that moment.
        target.addListener(SWT.MenuDetect, event -> {
            MenuBuilder menu = new MenuBuilder(false, target.getShell());
            callback.fill(menu, selectedCommits());
            target.setMenu(menu.getMenu());
        });
    }
}
