package bravarix;

import java.util.Collections;
import java.util.List;

/**
 * The rows of a shown blame with the file version they belong to and its tab size.
 */
public final class BlameTable {

    private final List<BlameRow> rows;
    private final FileVersion version;
    private final int tabSize;

    public static BlameTable of(List<BlameRow> rows, FileVersion version, int tabSize) {
        return new BlameTable(rows, version, tabSize);
    }

    public static BlameTable empty() {
        return new BlameTable(Collections.emptyList(), null, 0);
    }

    private BlameTable(List<BlameRow> rows, FileVersion version, int tabSize) {
        this.rows = rows;
        this.version = version;
        this.tabSize = tabSize;
    }

    public List<BlameRow> getRows() {
        return rows;
    }

    public FileVersion getVersion() {
        return version;
    }

    public int getTabSize() {
        return tabSize;
    }
}
