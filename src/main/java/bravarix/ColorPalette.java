package bravarix;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import com.syntevo.q.gui.Rgb;

/**
 * The base colours and the text font of the blame window, from the display's system settings.
 */
public class ColorPalette {

    private final Display display;

    public ColorPalette(Display display) {
        this.display = display;
    }

    public Rgb getDefaultForeground() {
        return Rgb.of(display.getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_FOREGROUND).getRGB());
    }

    public Rgb getDefaultBackground() {
        return Rgb.of(display.getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_BACKGROUND).getRGB());
    }

    public Rgb getSelectionBackground() {
        return Rgb.of(display.getSystemColor(org.eclipse.swt.SWT.COLOR_LIST_SELECTION).getRGB());
    }

    /**
     * The font texts are shown in.
     */
    public FontData[] getFontSettings() {
        return display.getSystemFont().getFontData();
    }
}
