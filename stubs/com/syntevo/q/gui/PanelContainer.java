package com.syntevo.q.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the GUI library's panel container: its two panels one above the other with a sash
 * between them; its state is the first panel's share of the height.
 */
public class PanelContainer extends SplitPane {

    public PanelContainer(Composite parent) {
        super(parent, SWT.VERTICAL);
        setWeight(0.3);
    }

    public String getState() {
        return String.valueOf(getWeight());
    }

    /**
     * Null keeps the default share.
     */
    public void setState(String state) {
        if (state != null) {
            setWeight(Double.parseDouble(state));
        }
    }
}
