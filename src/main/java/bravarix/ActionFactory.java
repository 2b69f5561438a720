/*
 * Makes SWT toolbar push items from actions, copying text and tooltip once, when the item is
 * created.
 */
package bravarix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Puts actions on toolbars.
 */
public class ActionFactory {

    public ToolItem addTo(ToolBar toolBar, Action action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(action.getText());
        item.setToolTipText(action.getToolTipText());
        // Goes through perform, so a disabled action ignores clicks.
        item.addListener(SWT.Selection, event -> action.perform());
        return item;
    }
}
