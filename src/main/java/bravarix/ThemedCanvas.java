/*
 * A double-buffered canvas with a vertical scroll bar that holds the colors CommitListView paints
 * with: the plain and auxiliary foregrounds, plus selection foreground and background for the
 * focused and unfocused states. The constructor takes its defaults from the widget, the display
 * and TableStyle. applyTheme replaces each color with the theme's value wherever the theme has
 * one.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.syntevo.shared.gui.TableStyle;

class ThemedCanvas extends Canvas implements Themeable {

    Color foreground;
    Color auxiliaryForeground;
    Color selectionForeground;
    Color unfocusedSelectionForeground;
    Color selectionBackground;
    Color unfocusedBackground;

    public ThemedCanvas( Composite parent ) {
        super( parent, SWT.DOUBLE_BUFFERED | SWT.V_SCROLL );
        foreground = this.getForeground();
        auxiliaryForeground = this.getDisplay().getSystemColor( SWT.COLOR_DARK_GRAY );
        selectionForeground = foreground;
        unfocusedSelectionForeground = foreground;
        selectionBackground = TableStyle.getSelectionBackground( getDisplay(), true ).toColor( getDisplay() );
        unfocusedBackground = TableStyle.getSelectionBackground( getDisplay(), false ).toColor( getDisplay() );
    }

    @Override
    public void applyTheme( Theme theme ) {
        // foreground is updated first because the two selection-foreground fallbacks below use its
        // new value, not their own previous values.
        foreground = themeColor( theme, "table.foreground", foreground );
        auxiliaryForeground = themeColor( theme, "table.auxiliary.foregroundLight", auxiliaryForeground );
        selectionForeground = themeColor( theme, "selection.foreground", foreground );
        unfocusedSelectionForeground = themeColor( theme, "selection.foreground.unfocused", foreground );
        selectionBackground = themeColor( theme, "selection.background", selectionBackground );
        // The unfocused background is looked up under the key that TableStyle supplies, and it is
        // kept unless the theme has an entry for it.
        Color unfocusedBg = theme.get( TableStyle.getSelectionBackgroundKey( false ) );
        if( unfocusedBg != null ) {
            unfocusedBackground = unfocusedBg;
        }
    }

    private Color themeColor( Theme theme, String key, Color defaultColor ) {
        Color c = theme.get( key );
        return c != null ? c : defaultColor;
    }

}
