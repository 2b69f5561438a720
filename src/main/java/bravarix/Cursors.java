package bravarix;

import org.eclipse.swt.widgets.Control;

public final class Cursors {

    private Cursors() {
    }

    /**
     * @param cursor an SWT system cursor, such as SWT.CURSOR_HAND
     */
    public static CursorSwitcher create(int cursor, Control control) {
        return new CursorSwitcher(cursor, control);
    }
}
