/*
 * Each constant holds its default RGB value, and getDefault returns that same RGB object on every
 * call.
 */
package bravarix;

import org.eclipse.swt.graphics.RGB;

/**
 * The colours of changed lines, with their defaults.
 */
public enum ColorKeys {
    ADDED(new RGB(0xc8, 0xf0, 0xc8)),
    REMOVED(new RGB(0xf5, 0xc8, 0xc8)),
    UNCOMMITTED(new RGB(0xc8, 0xd8, 0xf5));

    private final RGB defaultColor;

    ColorKeys(RGB defaultColor) {
        this.defaultColor = defaultColor;
    }

    public RGB getDefault() {
        return defaultColor;
    }
}
