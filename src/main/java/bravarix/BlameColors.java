/*
 * Holds the blame window's palette: the constructor takes twenty-two colours, keeps six in fields
 * for the getters and puts all twenty-two into one list that dispose walks. The instance owns
 * every colour it is given, including those no getter returns.
 */
package bravarix;

import java.util.List;

import org.eclipse.swt.graphics.Color;

/**
 * The colours the blame window paints with.
 */
public final class BlameColors {

    private final Color added;
    private final Color removed;
    private final Color modified;
    private final Color background;
    private final Color selectionBackground;
    private final Color shadedBackground;
    /**
     * Every constructor colour in parameter order, including the sixteen with no getter, so that
     * dispose reaches all of them.
     */
    private final List<Color> all;

    /**
     * Only added, removed, modified, background, selectionBackground and shadedBackground are
     * readable afterwards; the others are held just so they can be disposed.
     */
    public BlameColors(Color added, Color removed, Color modified, Color addedLine, Color removedLine, Color modifiedLine, Color uncommitted,
                       Color uncommittedLight, Color uncommittedDark, Color text, Color textLight, Color headerForeground, Color headerBackground,
                       Color background, Color selectionForeground, Color selectionBorder, Color selectionBackground, Color shadedBackground,
                       Color grid, Color separator, Color separatorDark, Color unset) {
        this.added = added;
        this.removed = removed;
        this.modified = modified;
        this.background = background;
        this.selectionBackground = selectionBackground;
        this.shadedBackground = shadedBackground;
        // List.of throws NullPointerException if any of the twenty-two arguments is null, so every
        // colour must be supplied.
        this.all = List.of(added, removed, modified, addedLine, removedLine, modifiedLine, uncommitted, uncommittedLight, uncommittedDark, text,
                textLight, headerForeground, headerBackground, background, selectionForeground, selectionBorder, selectionBackground,
                shadedBackground, grid, separator, separatorDark, unset);
    }

    public Color getAdded() {
        return added;
    }

    public Color getRemoved() {
        return removed;
    }

    public Color getModified() {
        return modified;
    }

    public Color getBackground() {
        return background;
    }

    /**
     * The background of every other group of blame rows.
     */
    public Color getShadedBackground() {
        return shadedBackground;
    }

    public Color getSelectionBackground() {
        return selectionBackground;
    }

    /**
     * Disposes the colours this set made; system colours ignore it.
     */
    public void dispose() {
        // Releases each colour in the list, so no getter's colour may be drawn with after this
        // call.
        all.forEach(Color::dispose);
    }
}
