package bravarix;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the commit graph: ref labels and the head arrow; set up per display.
 */
public interface GraphColorProvider {

    Color getColor(GraphRef ref);

    Color getHeadArrowColor();

    void init(Display display);

    void dispose();
}
