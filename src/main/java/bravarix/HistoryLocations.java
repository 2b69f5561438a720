/*
 * Static factory that wraps a history file in a HistoryLocation.
 */
package bravarix;

import java.io.File;

public final class HistoryLocations {

    private HistoryLocations() {
    }

    public static HistoryLocation create(File historyFile) {
        return new HistoryLocation(historyFile);
    }
}
