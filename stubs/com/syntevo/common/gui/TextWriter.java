package com.syntevo.common.gui;

/**
 * Stand-in for the GUI library's text sink: receives text and separators between parts.
 */
public interface TextWriter {

    void append(String text);

    /**
     * Separates two parts with the given number of spaces.
     */
    void appendSeparator(int width);
}
