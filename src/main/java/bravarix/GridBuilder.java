package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

import com.syntevo.q.gui.LayoutHints;

/**
 * Lays out a composite's controls in a grid of rows and columns declared one by one: fill rows
 * and columns share the space that is left, packed ones take the size of their controls (a
 * wrapping control wraps in a third of the width), margin and spacing ones are a few pixels.
 */
public final class GridBuilder extends Layout {

    private static final int FILL = -1;
    private static final int PACKED = -2;
    private static final int GAP = 5;

    private final List<Integer> rows = new ArrayList<>();
    private final List<Integer> columns = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();

    private static final class Cell {
        final Control control;
        final int column;
        final int row;
        final int columnSpan;
        final int rowSpan;
        final boolean fillHorizontal;
        final boolean fillVertical;

        Cell(Control control, int column, int row, int columnSpan, int rowSpan, boolean fillHorizontal, boolean fillVertical) {
            this.control = control;
            this.column = column;
            this.row = row;
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
            this.fillHorizontal = fillHorizontal;
            this.fillVertical = fillVertical;
        }
    }

    public static GridBuilder create(Composite composite) {
        GridBuilder builder = new GridBuilder();
        composite.setLayout(builder);
        return builder;
    }

    public int addTopMarginRow() {
        return add(rows, GAP);
    }

    public int addFillRow() {
        return add(rows, FILL);
    }

    public int addToolRow() {
        return add(rows, PACKED);
    }

    public int addSpacingRow() {
        return add(rows, GAP);
    }

    public int addButtonRow() {
        return add(rows, PACKED);
    }

    public int addFillColumn() {
        return add(columns, FILL);
    }

    public int addFixedColumn() {
        return add(columns, PACKED);
    }

    public int addColumn() {
        return add(columns, PACKED);
    }

    public int addPackedColumn() {
        return add(columns, PACKED);
    }

    public int addSpacingColumn() {
        return add(columns, GAP);
    }

    public void add(Control control, int column, int row) {
        addSpanningAligned(control, column, row, 1, 1, true, true, false, false);
    }

    public void addSpanning(Control control, int column, int row, int columnSpan, int rowSpan) {
        addSpanningAligned(control, column, row, columnSpan, rowSpan, true, true, false, false);
    }

    public void addAligned(Control control, int column, int row, boolean fillHorizontal, boolean fillVertical, boolean grabHorizontal, boolean grabVertical) {
        addSpanningAligned(control, column, row, 1, 1, fillHorizontal, fillVertical, grabHorizontal, grabVertical);
    }

    /**
     * A control that does not fill keeps its own size in its cell. The grab flags are not read:
     * fill rows and columns take the space that is left.
     */
    public void addSpanningAligned(Control control, int column, int row, int columnSpan, int rowSpan, boolean fillHorizontal, boolean fillVertical,
                                   boolean grabHorizontal, boolean grabVertical) {
        cells.add(new Cell(control, column, row, columnSpan, rowSpan, fillHorizontal, fillVertical));
    }

    private static int add(List<Integer> list, int kind) {
        list.add(kind);
        return list.size() - 1;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        // Without a size to share, fill rows and columns take the size of their controls.
        int[] widths = sizes(packed(columns), true, 0);
        int[] heights = sizes(packed(rows), false, 0);
        return new Point(wHint != SWT.DEFAULT ? wHint : sum(widths, 0, widths.length), hHint != SWT.DEFAULT ? hHint : sum(heights, 0, heights.length));
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        int[] widths = sizes(columns, true, area.width);
        int[] heights = sizes(rows, false, area.height);
        for (Cell cell : cells) {
            if (cell.control.isDisposed()) {
                continue;
            }
            int x = area.x + sum(widths, 0, cell.column);
            int y = area.y + sum(heights, 0, cell.row);
            int width = sum(widths, cell.column, Math.min(columns.size(), cell.column + cell.columnSpan));
            int height = sum(heights, cell.row, Math.min(rows.size(), cell.row + cell.rowSpan));
            Point preferred = cell.control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            int ownWidth = cell.fillHorizontal ? width : Math.min(width, preferred.x);
            // A control alone in a packed column keeps its own height, wrapped at its width, taller
            // than its row where it needs to.
            boolean packed = cell.columnSpan == 1 && columns.get(cell.column) == PACKED;
            int ownHeight = cell.control.computeSize(ownWidth, SWT.DEFAULT).y;
            cell.control.setBounds(x, y, ownWidth, packed ? ownHeight : cell.fillVertical ? height : Math.min(height, ownHeight));
        }
    }

    /**
     * The sizes of the rows or columns: packed ones by their one-cell controls, fill ones sharing
     * what is left of total.
     */
    private int[] sizes(List<Integer> kinds, boolean horizontal, int total) {
        int[] sizes = new int[kinds.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = Math.max(kinds.get(i), 0);
        }
        for (Cell cell : cells) {
            int index = horizontal ? cell.column : cell.row;
            int span = horizontal ? cell.columnSpan : cell.rowSpan;
            if (span == 1 && index < sizes.length && kinds.get(index) == PACKED && !cell.control.isDisposed() && cell.control.getVisible()) {
                Point preferred = cell.control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                Point minimum = LayoutHints.getMinimumSize(cell.control);
                int size = horizontal ? (cell.control.getStyle() & SWT.WRAP) != 0 ? Math.min(preferred.x, total / 3) : preferred.x : preferred.y;
                if (minimum != null) {
                    size = Math.max(size, horizontal ? minimum.x : minimum.y);
                }
                sizes[index] = Math.max(sizes[index], size);
            }
        }
        int fills = count(kinds);
        int left = Math.max(0, total - sum(sizes, 0, sizes.length));
        for (int i = 0; i < sizes.length; i++) {
            if (kinds.get(i) == FILL) {
                sizes[i] = left / fills;
            }
        }
        return sizes;
    }

    private static List<Integer> packed(List<Integer> kinds) {
        List<Integer> packed = new ArrayList<>();
        kinds.forEach(kind -> packed.add(kind == FILL ? PACKED : kind));
        return packed;
    }

    private static int count(List<Integer> kinds) {
        return (int) Math.max(1, kinds.stream().filter(kind -> kind == FILL).count());
    }

    private static int sum(int[] sizes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to && i < sizes.length; i++) {
            sum += sizes[i];
        }
        return sum;
    }
}
