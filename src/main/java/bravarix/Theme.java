package bravarix;

import org.eclipse.swt.graphics.Color;

/**
 * Colours that replace the defaults of the keys it defines; no theme is made here.
 */
public final class Theme {

    private Theme() {
    }

    /**
     * The theme's colour of key; null when the theme does not define it.
     */
    public Color get(String key) {
        return null;
    }
}
