package com.syntevo.common.gui;

/**
 * Stand-in for the GUI library's hyperlink listener: told the target of a clicked link.
 */
public interface HyperlinkListener {

    void hyperlinkClicked(Object target);
}
