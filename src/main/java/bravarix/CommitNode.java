package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * The sort node of a commit of a graph, which also paints the commit's ref labels and gives its
 * text.
 */
public class CommitNode extends SortNode {

    private final AbstractCommit commit;
    private final List<int[]> labelBounds = new ArrayList<>();
    private final List<String> labelNames = new ArrayList<>();

    public CommitNode(AbstractCommit commit) {
        this.commit = commit;
    }

    /**
     * Registers the commit as a child of each of its parents, so the sorter places it before them.
     */
    void attach(AbstractCommit child) {
        if (child instanceof BaseNode) {
            for (BaseNode parent : ((BaseNode) child).getParents()) {
                parent.getChildren().add(child);
            }
        }
    }

    /**
     * Paints the labels the layout lists for the commit from the cell's position on, no wider
     * than the layout's maximum; returns the x where the row's text goes on. A head label gets an
     * arrow in front.
     */
    public int paintLabels(int height, boolean rounded, GC gc, LabelLayout layout, TextCell cell, boolean border, boolean text) {
        labelBounds.clear();
        labelNames.clear();
        int x = cell.x;
        if (!cell.labels) {
            return x;
        }
        cell.rowCache.update(cell.display);
        CommitSource source = commit;
        LabelStyle style = cell.styleProvider.getStyle(source);
        LabelHighlight highlight = layout.getHighlight(source);
        int right = cell.x + layout.getMaximumWidth();
        for (Object label : layout.getLabels(source)) {
            GraphRef ref = (GraphRef) label;
            String name = cell.compact ? ref.getShortName().substring(ref.getShortName().lastIndexOf('/') + 1) : ref.getShortName();
            int arrow = ref.isHead() ? height / 2 : 0;
            int width = arrow + gc.textExtent(name).x + 6;
            if (x + width > right) {
                break;
            }
            if (arrow > 0) {
                Color arrowColor = cell.rowCache.getHeadArrowColor();
                gc.setBackground(arrowColor != null ? arrowColor : cell.foreground);
                gc.fillPolygon(new int[]{x, cell.y + 2, x + arrow - 2, cell.y + height / 2, x, cell.y + height - 2});
            }
            Color fill = highlight != null ? highlight.getBackground() : cell.rowCache.getColor(ref);
            if (style == LabelStyle.DEFAULT && fill != null) {
                gc.setBackground(fill);
                if (rounded) {
                    gc.fillRoundRectangle(x + arrow, cell.y + 1, width - arrow, height - 2, 6, 6);
                } else {
                    gc.fillRectangle(x + arrow, cell.y + 1, width - arrow, height - 2);
                }
                if (border) {
                    gc.setForeground(cell.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                    gc.drawRoundRectangle(x + arrow, cell.y + 1, width - arrow - 1, height - 3, rounded ? 6 : 0, rounded ? 6 : 0);
                }
            }
            if (text) {
                gc.setForeground(cell.selected && cell.focused ? cell.foreground : cell.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
                gc.drawText(name, x + arrow + 3, cell.y + (height - gc.textExtent(name).y) / 2, true);
            }
            labelBounds.add(new int[]{x, x + width});
            labelNames.add(ref.getShortName());
            x += width + 4;
        }
        gc.setBackground(cell.background);
        gc.setForeground(cell.foreground);
        return x;
    }

    /**
     * The text at x of the last painted row: the label painted there, else every label, the
     * message and the author.
     */
    public List<TextPart> getTextParts(int x) {
        List<TextPart> parts = new ArrayList<>();
        for (int i = 0; i < labelBounds.size(); i++) {
            if (labelBounds.get(i)[0] <= x && x < labelBounds.get(i)[1]) {
                parts.add(new TextPart(labelNames.get(i)));
                return parts;
            }
        }
        for (Object label : commit.getLabels()) {
            parts.add(new TextPart(((GraphRef) label).getShortName()));
        }
        if (commit instanceof BaseNode) {
            BaseNode node = (BaseNode) commit;
            parts.add(new TextPart(node.getMessage()));
            if (node.getAuthor() != null) {
                parts.add(new TextPart(node.getAuthor().getName()));
            }
        }
        return parts;
    }

    @Override
    public String toString() {
        return String.valueOf(commit.getShaUnchecked());
    }
}
