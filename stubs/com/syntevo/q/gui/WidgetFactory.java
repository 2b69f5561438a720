package com.syntevo.q.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import bravarix.MatchTuple;

/**
 * Stand-in for the GUI library's widget factory, on plain SWT widgets.
 */
public final class WidgetFactory {

    private WidgetFactory() {
    }

    public static Composite createComposite(Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    public static PanelContainer createPanelContainer(Composite parent) {
        return new PanelContainer(parent);
    }

    public static TabFolder createTabFolder(Composite parent) {
        return new TabFolder(parent, SWT.TOP);
    }

    /**
     * Adds a tab with a composite for its content; gives (composite, tab item).
     */
    public static MatchTuple addTab(TabFolder folder, String title) {
        TabItem item = new TabItem(folder, SWT.NONE);
        item.setText(title);
        Composite content = new Composite(folder, SWT.NONE);
        content.setLayout(new FillLayout());
        item.setControl(content);
        return new MatchTuple(content, item);
    }
}
