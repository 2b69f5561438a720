package com.syntevo.q.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Stand-in for the GUI library's single-child layout: one child fills the whole client area.
 */
public class SingleChildLayout extends Layout {

    private final Control child;

    public SingleChildLayout(Control child) {
        this.child = child;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        return child.computeSize(wHint, hHint, flushCache);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        Rectangle area = composite.getClientArea();
        child.setBounds(area.x, area.y, area.width, area.height);
    }
}
