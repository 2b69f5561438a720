/*
 * A composite whose StackLayout shows only its top control; show swaps the visible child and lays
 * out again only when that child changes.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows one of its children at a time.
 */
public final class StackPanel extends Composite {

    private final StackLayout layout = new StackLayout();

    public StackPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(layout);
    }

    public void show(Control child) {
        if (layout.topControl != child) {
            layout.topControl = child;
            // Passing true discards cached sizes, so the newly shown child is measured afresh.
            layout(true);
        }
    }
}
