package bravarix;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the files opened lately, one path a line.
 */
public final class HistoryReader {

    private final File historyFile;

    public HistoryReader(File historyFile) {
        this.historyFile = historyFile;
    }

    public List<String> getRecentFiles() throws IOException {
        return historyFile.isFile() ? Files.readAllLines(historyFile.toPath()) : new ArrayList<>();
    }
}
