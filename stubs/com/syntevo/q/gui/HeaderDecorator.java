package com.syntevo.q.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * Stand-in for the GUI library's header decoration: shows a bold title in a text.
 */
public final class HeaderDecorator {

    private String title = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public void install(StyledText text) {
        text.setText(title);
        text.setStyleRange(new StyleRange(0, title.length(), null, null, SWT.BOLD));
    }
}
