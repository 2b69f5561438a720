package bravarix;

import org.eclipse.swt.graphics.Color;

/**
 * Marks the labels of a commit with a background.
 */
public interface LabelHighlight {

    Color getBackground();
}
