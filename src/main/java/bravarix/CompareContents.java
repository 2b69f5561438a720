package bravarix;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The loaded text of a file version for a compare: its lines, the lines as shown, the line hunks
 * to the next version, and flags of how it was loaded.
 */
public final class CompareContents {

    private final List<String> lines;
    private final List<String> lineMap;
    private final LinesMatch linesMatch;
    private final FileVersion version;
    private final Object flags;

    public CompareContents(List<String> lines, List<String> lineMap, @Nullable LinesMatch linesMatch, FileVersion version, @Nullable Object flags) {
        this.lines = lines;
        this.lineMap = lineMap;
        this.linesMatch = linesMatch;
        this.version = version;
        this.flags = flags;
    }

    public List<String> getLines() {
        return lines;
    }

    public List<String> getLineMap() {
        return lineMap;
    }

    @Nullable
    public LinesMatch getLinesMatch() {
        return linesMatch;
    }

    public FileVersion getVersion() {
        return version;
    }

    @Nullable
    public Object getFlags() {
        return flags;
    }

    @Override
    public String toString() {
        return version + " (" + (lines != null ? lines.size() : 0) + " lines)";
    }
}
