package com.syntevo.common.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the GUI library's menu provider: builds a menu for a shell.
 */
@FunctionalInterface
public interface MenuProvider {

    Menu createMenu(Shell shell);
}
