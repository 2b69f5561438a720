package bravarix;

import org.eclipse.swt.widgets.Control;

/**
 * Shows a system cursor over a control while active.
 */
public final class CursorSwitcher {

    private final int cursor;
    private final Control control;

    CursorSwitcher(int cursor, Control control) {
        this.cursor = cursor;
        this.control = control;
    }

    public void setActive(boolean active) {
        control.setCursor(active ? control.getDisplay().getSystemCursor(cursor) : null);
    }
}
