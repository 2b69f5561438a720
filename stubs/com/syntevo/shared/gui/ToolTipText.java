package com.syntevo.shared.gui;

import com.syntevo.common.gui.TextWriter;

/**
 * Stand-in for the GUI library's tooltip text: collects the parts written to it.
 */
public final class ToolTipText implements TextWriter {

    private final StringBuilder text = new StringBuilder();

    @Override
    public void append(String part) {
        text.append(part);
    }

    @Override
    public void appendSeparator(int width) {
        text.append(" ".repeat(width));
    }

    public String getText() {
        return text.toString();
    }
}
