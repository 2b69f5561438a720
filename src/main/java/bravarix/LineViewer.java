package bravarix;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only text of lines, each line with an element for the controls beside it.
 */
public final class LineViewer {

    private final StyledText text;
    private List<?> elements = new ArrayList<>();

    public LineViewer(Composite parent) {
        this.text = new StyledText(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
    }

    public void setInput(List<String> lines, List<?> elements) {
        setInput(lines, elements, true);
    }

    /**
     * @param textChanged false when only the elements are new
     */
    public void setInput(List<String> lines, List<?> elements, boolean textChanged) {
        this.elements = elements;
        if (textChanged) {
            text.setText(String.join("\n", lines));
        }
    }

    public StyledText getControl() {
        return text;
    }

    public Font getFont() {
        return text.getFont();
    }

    public int getLineCount() {
        return text.getLineCount();
    }

    public int getFirstVisibleLine() {
        return text.getTopIndex();
    }

    public int getLastVisibleLine() {
        return Math.min(text.getLineCount() - 1, text.getLineIndex(Math.max(0, text.getClientArea().height - 1)));
    }

    /**
     * The element of line index; null when it has none.
     */
    public Object getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public int getLineY(int index) {
        return text.getLinePixel(index);
    }

    /**
     * @param withSpacing whether the space between lines counts
     */
    public int getLineHeight(int index, boolean withSpacing) {
        return text.getLineHeight(text.getOffsetAtLine(index)) + (withSpacing ? text.getLineSpacing() : 0);
    }

    public void scrollLines(int count) {
        text.setTopIndex(Math.max(0, text.getTopIndex() + count));
    }

    /**
     * The line at y; with exact, null below the last line.
     */
    public Integer getLineAt(int y, boolean exact) {
        int line = text.getLineIndex(y);
        if (exact && y >= text.getLinePixel(line) + getLineHeight(line, true)) {
            return null;
        }
        return line;
    }
}
