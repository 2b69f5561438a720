package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Whether the search bar shows; its control is the toggle button.
 */
public final class ViewState {

    public Control createControl(SearchBar searchBar, Composite parent) {
        Button toggle = new Button(parent, SWT.TOGGLE);
        toggle.setText("Find");
        toggle.setSelection(true);
        toggle.addListener(SWT.Selection, event -> searchBar.setVisible(toggle.getSelection()));
        return toggle;
    }
}
