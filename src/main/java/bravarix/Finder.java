package bravarix;

import org.eclipse.swt.widgets.Control;

/**
 * Searches a control's rows for a query text; the control beeps when nothing matches.
 */
public abstract class Finder {

    private final Control control;

    protected Finder(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    /**
     * @param direction -2 from the first row on, -1 backwards from the previous row, 0 from the
     *                  current row on, 1 from the next row on, 2 backwards from the last row
     */
    public boolean find(String query, int direction) {
        boolean found = findMatch(query, direction);
        if (!found) {
            control.getDisplay().beep();
        }
        return found;
    }

    protected abstract boolean findMatch(String query, int direction);

    /**
     * Wraps index into 0 to length - 1.
     */
    protected int wrapIndex(int index, int length) {
        return Math.floorMod(index, length);
    }
}
