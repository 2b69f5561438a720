package bravarix;

import java.io.File;

/**
 * The file that lists the files opened lately.
 */
public final class HistoryLocation {

    private final File file;

    HistoryLocation(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
