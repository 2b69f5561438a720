package com.syntevo.common.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import bravarix.Action;

/**
 * Stand-in for the GUI library's menu builder: a pop-up menu of a shell, made of actions.
 */
public class MenuBuilder {

    private final Menu menu;

    /**
     * @param bar true for a menu bar, false for a pop-up menu
     */
    public MenuBuilder(boolean bar, Shell shell) {
        this.menu = new Menu(shell, bar ? SWT.BAR : SWT.POP_UP);
    }

    public void add(Action action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(action.getText());
        item.setEnabled(action.isEnabled());
        item.addListener(SWT.Selection, event -> action.perform());
    }

    public Menu getMenu() {
        return menu;
    }
}
