package com.syntevo.shared.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the GUI library's device-independent colour.
 */
public final class RgbColor {

    private final RGB rgb;

    public RgbColor(int red, int green, int blue) {
        this.rgb = new RGB(red, green, blue);
    }

    public RgbColor(RGB rgb) {
        this.rgb = rgb;
    }

    public Color toColor(Display display) {
        return new Color(display, rgb);
    }

}
