/*
 * Shows items of type T as single-selection table rows labeled by the subclass's label, and calls
 * selected when the user picks a row. The items list is the shared state: setItems replaces it and
 * rebuilds the rows in the same order, so a row's selection index is the item's index in items,
 * which getSelection relies on.
 */
package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * A list of items of the model, one a row, that tells when the user selects one.
 */
abstract class ListPanel<T> {

    private Table table;
    private List<T> items = new ArrayList<>();

    public Control createControl(Composite parent) {
        table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
        table.addListener(SWT.Selection, event -> {
            T item = getSelection();
            if (item != null) {
                selected(item);
            }
        });
        return table;
    }

    /**
     * Shows the items, with the given one selected.
     */
    protected void setItems(List<T> newItems, T selection) {
        // Items are kept even before createControl, but rows are built only by a setItems call
        // made after the table exists.
        items = newItems != null ? new ArrayList<>(newItems) : new ArrayList<>();
        if (table == null) {
            return;
        }
        table.removeAll();
        for (T item : items) {
            new TableItem(table, SWT.NONE).setText(label(item));
        }
        // A selection that is not among the items leaves the table with nothing selected, because
        // removeAll has cleared the previous selection.
        int index = items.indexOf(selection);
        if (index >= 0) {
            table.setSelection(index);
        }
    }

    public List<T> getItems() {
        return items;
    }

    public T getSelection() {
        // Before createControl, or while no row is selected, the index is -1 and the result is
        // null.
        int index = table != null ? table.getSelectionIndex() : -1;
        return index >= 0 ? items.get(index) : null;
    }

    protected abstract String label(T item);

    protected void selected(T item) {
    }
}
