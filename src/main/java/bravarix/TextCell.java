package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Where and with what a row's labels are painted: the position, the row's state, its colours,
 * the graph colours and the label style.
 */
public final class TextCell {

    final int x;
    final int y;
    final boolean selected;
    final boolean focused;
    final boolean labels;
    final boolean compact;
    final Color foreground;
    final Color background;
    final RowCache rowCache;
    final StyleProvider styleProvider;
    final Display display;

    /**
     * @param labels  whether labels are painted at all
     * @param compact whether labels show their leaf names only
     */
    public TextCell(int x, int y, boolean selected, boolean focused, boolean labels, boolean compact, Color foreground, Color background,
                    RowCache rowCache, StyleProvider styleProvider, Display display) {
        this.x = x;
        this.y = y;
        this.selected = selected;
        this.focused = focused;
        this.labels = labels;
        this.compact = compact;
        this.foreground = foreground;
        this.background = background;
        this.rowCache = rowCache;
        this.styleProvider = styleProvider;
        this.display = display;
    }
}
