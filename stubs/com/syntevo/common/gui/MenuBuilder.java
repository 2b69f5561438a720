package com.syntevo.common.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import bravarix.Action;

/**
 * Stand-in for the GUI library's menu builder: a pop-up menu of a shell, made of actions,
 * separators and the entries of contributors.
 */
public class MenuBuilder {

    private final Menu menu;

    /**
     * @param bar true for a menu bar, false for a pop-up menu
     */
    public MenuBuilder(boolean bar, Shell shell) {
        this.menu = new Menu(shell, bar ? SWT.BAR : SWT.POP_UP);
    }

    /**
     * Adds entries of its own to a menu.
     */
    public interface Contributor {
        void contribute(MenuBuilder menu);
    }

    public void addContributor(Contributor contributor) {
        contributor.contribute(this);
    }

    public void addSeparator() {
        new MenuItem(menu, SWT.SEPARATOR);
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
