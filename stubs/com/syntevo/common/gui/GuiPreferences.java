package com.syntevo.common.gui;

/**
 * Stand-in for the GUI library's preferences object, which the session hands to the command
 * model; the program reads none of its values.
 */
public class GuiPreferences {
}
