package bravarix;

import java.io.File;

/**
 * The folder a repository cache keeps its state in.
 */
public final class CacheStore {

    private final File directory;

    public CacheStore(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
