package bravarix;

import java.io.File;

/**
 * The file that would list the files opened lately; the blame window keeps no such list.
 */
public final class HistoryLocation {

    HistoryLocation(File file) {
    }
}
