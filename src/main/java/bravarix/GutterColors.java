package bravarix;

import org.eclipse.swt.graphics.Color;

/**
 * The backgrounds of the blame gutter's rows, the second for every other group.
 */
public final class GutterColors {

    private final Color background;
    private final Color alternateBackground;

    public GutterColors(Color background, Color alternateBackground) {
        this.background = background;
        this.alternateBackground = alternateBackground;
    }

    public Color getBackground() {
        return background;
    }

    public Color getAlternateBackground() {
        return alternateBackground;
    }
}
