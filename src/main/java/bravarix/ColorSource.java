/*
 * Hands out SWT colours for the blame views: text, selection border and selected-line background
 * come from the palette supplier, and the rest are the display's system colours.
 */
package bravarix;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of texts, headers, selections and grid lines, from a palette and the display.
 */
public final class ColorSource {

    /**
     * Read anew in each getter, so a palette that changes shows up without making a new source.
     */
    private final Supplier<ColorPalette> palette;
    private final Display display;

    /**
     * Instances are made only through create.
     */
    private ColorSource(Supplier<ColorPalette> palette, Display display) {
        this.palette = palette;
        this.display = display;
    }

    public static ColorSource create(Supplier<ColorPalette> palette, Display display) {
        return new ColorSource(palette, display);
    }

    public Color getTextColor() {
        return palette.get().getDefaultForeground().toColor(display);
    }

    public Color getHeaderForeground() {
        return display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
    }

    public Color getHeaderBackground() {
        return display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
    }

    public Color getSelectionForeground() {
        return display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    public Color getSelectionBorder() {
        return palette.get().getSelectionBackground().toColor(display);
    }

    public Color getSelectedLineBackground() {
        // Scales the palette's default background by 0.93 so the selected line stands apart from
        // the rest.
        return com.syntevo.q.gui.Rgb.scale(palette.get().getDefaultBackground(), 0.93).toColor(display);
    }

    public Color getGridColor() {
        return display.getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
    }

    public Color getSeparatorColor() {
        return display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }
}
