package com.syntevo.q.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Stand-in for the GUI library's panel container: shows its panels side by side; its state
 * names the panels that are hidden, separated by commas.
 */
public class PanelContainer extends Composite {

    public PanelContainer(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
    }

    public String getState() {
        StringBuilder state = new StringBuilder();
        Control[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (!children[i].getVisible()) {
                state.append(state.length() > 0 ? "," : "").append(i);
            }
        }
        return state.toString();
    }

    /**
     * Hides the panels the state names; null or empty shows all.
     */
    public void setState(String state) {
        if (state == null || state.isEmpty()) {
            return;
        }
        Control[] children = getChildren();
        for (String index : state.split(",")) {
            int i = Integer.parseInt(index.trim());
            if (i < children.length) {
                children[i].setVisible(false);
            }
        }
    }
}
