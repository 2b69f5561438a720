package com.syntevo.q.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the GUI library's colour value.
 */
public final class Rgb {

    public static final Rgb DEFAULT = new Rgb(new RGB(0, 0, 0));

    private final RGB rgb;

    private Rgb(RGB rgb) {
        this.rgb = rgb;
    }

    public static Rgb of(RGB rgb) {
        return new Rgb(rgb);
    }

    /**
     * Each channel times the factor, at most 255.
     */
    public static Rgb scale(Rgb color, double factor) {
        return new Rgb(new RGB(channel(color.rgb.red, factor), channel(color.rgb.green, factor), channel(color.rgb.blue, factor)));
    }

    private static int channel(int value, double factor) {
        return Math.min(255, (int) Math.round(value * factor));
    }

    public Color toColor(Display display) {
        return new Color(display, rgb);
    }
}
