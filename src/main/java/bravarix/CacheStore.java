package bravarix;

import java.io.File;

/**
 * The folder of a repository cache; the commit-graph cache itself lives in the git folder.
 */
public final class CacheStore {

    public CacheStore(File directory) {
    }
}
