package com.syntevo.shared.gui;

import org.eclipse.swt.graphics.Rectangle;

import bravarix.Persistable;
import bravarix.SettingsException;
import bravarix.SettingsReader;
import bravarix.SettingsWriter;

/**
 * Stand-in for the GUI library's persistable bounds of a window.
 */
public class Bounds implements Persistable {

    private Rectangle rectangle;

    /**
     * Null until set.
     */
    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    @Override
    public void write(SettingsWriter writer) throws SettingsException {
        if (rectangle != null) {
            writer.writeValue("x", rectangle.x);
            writer.writeValue("y", rectangle.y);
            writer.writeValue("width", rectangle.width);
            writer.writeValue("height", rectangle.height);
        }
    }

    @Override
    public void read(SettingsReader reader) throws SettingsException {
        Integer width = (Integer) reader.readValue("width", null);
        if (width != null) {
            rectangle = new Rectangle((Integer) reader.readValue("x", 0), (Integer) reader.readValue("y", 0), width, (Integer) reader.readValue("height", 0));
        }
    }
}
