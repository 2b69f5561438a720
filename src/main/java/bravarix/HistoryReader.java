package bravarix;

import java.io.File;

/**
 * The reader of the files opened lately; the blame window reads none of them.
 */
public final class HistoryReader {

    public HistoryReader(File historyFile) {
    }
}
