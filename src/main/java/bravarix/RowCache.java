/*
 * Binds a graph colour provider to one SWT display at a time; update re-initialises it only when
 * the display changes, and the getters read from the provider as update last set it up.
 */
package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The graph colours for painting rows, set up once per display.
 */
public final class RowCache {

    private final GraphColorProvider colors;
    private Display display;

    public RowCache(GraphColorProvider colors) {
        this.colors = colors;
    }

    public void update(Display display) {
        if (this.display != display) {
            // Colours made for an earlier display are disposed first; on the first call there is
            // none, so only init runs.
            if (this.display != null) {
                colors.dispose();
            }
            colors.init(display);
            this.display = display;
        }
    }

    public Color getColor(GraphRef ref) {
        return colors.getColor(ref);
    }

    public Color getHeadArrowColor() {
        return colors.getHeadArrowColor();
    }
}
