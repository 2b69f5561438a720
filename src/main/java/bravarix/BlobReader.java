/*
 * Reads a blob's whole content through the repository's object reader and turns any read failure
 * into a CacheException.
 */
package bravarix;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;

public final class BlobReader {

    private BlobReader() {
    }

    public static byte[] read(RepoHandle repository, ObjectId blobId) throws CacheException {
        try {
            return repository.getObjectReader().open(blobId).getCachedBytes(Integer.MAX_VALUE);
        } catch (IOException e) {
            throw new CacheException(e);
        }
    }
}
