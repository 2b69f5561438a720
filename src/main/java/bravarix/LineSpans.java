package bravarix;

import java.util.List;

/**
 * A line with the character spans that match the other side of a compare; null when the line is
 * not compared.
 */
public class LineSpans {

    private List<Span> spans;

    public List<Span> getSpans() {
        return spans;
    }

    public void setSpans(List<Span> spans) {
        this.spans = spans;
    }
}
