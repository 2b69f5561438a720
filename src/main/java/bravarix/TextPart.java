package bravarix;

import com.syntevo.common.gui.TextWriter;

/**
 * A piece of a row's text.
 */
public final class TextPart {

    private final String text;

    public TextPart(String text) {
        this.text = text;
    }

    public void writeTo(TextWriter writer) {
        writer.append(text);
    }
}
