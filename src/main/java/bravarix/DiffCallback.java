package bravarix;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the spans a character diff reports to it.
 */
public class DiffCallback {

    private final List<DiffHunk> spans = new ArrayList<>();

    void report(DiffHunk span) {
        spans.add(span);
    }

    public List<DiffHunk> getSpans() {
        return spans;
    }
}
